package com.belmeno.tgpatask.transceivertool.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TGPA-J8: the JNI wrappers fall back to their empty answers when no native library loads. */
@RunWith(RobolectricTestRunner.class)
public class NativeManagerTest {

    @Test
    public void wrappersAnswerEmptyWithoutNativeLibrary() {
        NativeManager nm = NativeManager.getInstance();
        byte[] payload = new byte[16];
        assertEquals("", nm.ping("127.0.0.1", payload, 3, 10, 100));
        assertEquals("", nm.lossPing("127.0.0.1", payload, 3, 10, 100));
        assertEquals("", nm.multiSocketPing("127.0.0.1", payload, 3, 10, 100));
        assertEquals("", nm.tracert("127.0.0.1", payload, 3, 10, 100, 30));
        assertFalse(nm.addPing("127.0.0.1", payload, 10, 100, (host, result) -> { }));
        nm.removePing("127.0.0.1");
    }
}
