package app.diag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hashesHexAndTextHelpers() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetUtils.md5Of("abc".getBytes()));
        assertEquals("", NetUtils.md5Of(null));
        assertEquals("0aff", NetUtils.toHex(new byte[]{0x0a, (byte) 0xff}));
        File file = tmp.newFile("f");
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetUtils.md5OfFile(file.getPath()));
        assertEquals("", NetUtils.md5OfFile(new File(tmp.getRoot(), "missing").getPath()));

        assertEquals("ab", NetUtils.trimToLength("a b c", 2));
        assertEquals("", NetUtils.trimToLength(null, 2));
        assertEquals(256, NetUtils.truncateTo256(new String(new char[300]).replace('\0', 'x')).length());
        assertTrue(NetUtils.containsIgnoreBlanks(" Xiao Mi", "xiaomi"));
        assertFalse(NetUtils.containsIgnoreBlanks("xiaomi", ""));
    }

    @Test
    public void errorCodesAndNumbers() {
        assertTrue(NetUtils.isErrorCode(-1));
        assertTrue(NetUtils.isErrorCode(-3));
        assertTrue(NetUtils.isErrorCode(-10));
        assertFalse(NetUtils.isErrorCode(-2));
        assertFalse(NetUtils.isErrorCode(999));
        assertEquals(4294967295L, NetUtils.toUnsignedLong(-1));
        for (int i = 0; i < 50; i++) {
            int r = NetUtils.randomInt(5, 3);
            assertTrue(r >= 5 && r <= 7);
        }
    }

    @Test
    public void datagramPacketsReachTheirLoopbackTarget() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
             DatagramSocket sender = DatagramUtil.openSocket(100)) {
            assertEquals(100, sender.getSoTimeout());
            receiver.setSoTimeout(2000);
            DatagramPacket packet = DatagramUtil.createPacket("127.0.0.1", receiver.getLocalPort(), new byte[]{1, 2});
            assertEquals(2, packet.getLength());
            sender.send(packet);
            DatagramPacket got = new DatagramPacket(new byte[8], 8);
            receiver.receive(got);
            assertArrayEquals(new byte[]{1, 2}, java.util.Arrays.copyOf(got.getData(), got.getLength()));
        }
        assertNull(DatagramUtil.createPacketTo("", 9, new byte[1], 1));
        assertNull(DatagramUtil.createPacketTo("not an address", 9, new byte[1], 1));
    }
}
