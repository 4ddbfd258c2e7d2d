/*
 * Static helpers shared by the diagnostics code: random numbers from one shared Random, and MD5
 * digests rendered as lowercase hex through toHex. Also whitespace-stripping string tests and
 * trimming, and the error-code test that GameValueUploader uses to decide when to rebuild its
 * descriptor.
 */
package app.diag;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Random;
import java.util.regex.Pattern;

public abstract class NetUtils {
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    private static Random random = new Random();

    public static int randomInt(int offs, int len) {
        // Yields offs to offs + len - 1; nextInt throws for a len that is zero or negative.
        return random.nextInt(len) + offs;
    }

    /**
     * md5 of file
     */
    public static String md5OfFile(String filename) {
        BufferedInputStream in = null;
        try {
            File file = new File(filename);
            // A missing file and any read or digest failure both produce an empty string, so
            // callers cannot tell them apart from the result.
            if (!file.exists()) {
                return "";
            }
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[1024];
            int n = 0;
            MessageDigest md = MessageDigest.getInstance("MD5");
            do {
                // read returns -1 only at end of stream; reads of zero bytes are skipped and the
                // loop keeps going.
                n = in.read(buf);
                if (n > 0) {
                    md.update(buf, 0, n);
                }
            } while (n != -1);
            return toHex(md.digest());
        } catch (Exception e) {
            Logger.error("getMd5 exception:" + e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String toHex(byte[] in) {
        StringBuilder sb = new StringBuilder();
        for (byte b : in) {
            int i = b & 0xff;
            // Pads single-digit bytes so each byte is always two characters; for example, 0x0a
            // becomes "0a" rather than "a".
            if (i < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    /**
     * 移除字符串中的空格，然后取前limit个字符
     */
    public static String trimToLength(String src, int limit) {
        try {
            if (src != null) {
                // Only the space character is removed; tabs and newlines stay and count toward
                // limit.
                String replaced = src.replace(" ", "");
                return replaced.length() > limit ? replaced.substring(0, limit) : replaced;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 数据的md5 标识
     */
    public static String md5Of(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes, 0, bytes.length);
            return toHex(md.digest());
        } catch (Exception e) {
            Logger.error("getMd5 exception:" + e);
            return "";
        }
    }

    /**
     * 随机逻辑布尔值
     */
    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    /**
     * 判断变量是否是异常值
     */
    public static boolean isErrorCode(int value) {
        // Treats -1, -3 and -10 as failures; every other value, including other negatives, passes.
        return value == -1 || value == -3 || value == -10;
    }

    /**
     * 是否包含字串。忽略空白字符和不区分大小写
     */
    public static boolean containsIgnoreBlanks(String src, String subs) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(subs)) {
            return false;
        }
        // Unlike trimToLength, this removes every run of whitespace from both strings before a
        // case-insensitive search, so "my Wi Fi" contains "wifi".
        Pattern p = WHITESPACE_PATTERN;
        src = p.matcher(src).replaceAll("");
        subs = p.matcher(subs).replaceAll("");

        boolean res = src.toLowerCase().contains(subs.toLowerCase());
        Logger.debug("containsLowerCaseIgnoreBlanks: res:[" + res + "], src:" + src.toLowerCase() + ", target:" + subs.toLowerCase());
        return res;
    }

    public static long randomLong() {
        return random.nextLong();
    }

    public static long toUnsignedLong(int value) {
        // Reinterprets the 32 bits as unsigned; for example, -1 becomes 4294967295.
        return value & 0xFFFFFFFFL;
    }

    public static String truncateTo256(String msg) {
        return trimToLength(msg, 256);
    }
}
