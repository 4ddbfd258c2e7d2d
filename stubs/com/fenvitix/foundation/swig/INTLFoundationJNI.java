// Stand-in for the SDK's native foundation library (SWIG class over a .so not shipped here): the AES decryption of a WhatsApp answer link.
package com.fenvitix.foundation.swig;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class INTLFoundationJNI {

    /**
     * data is URL-safe Base64 of a 16-byte IV followed by the AES/CBC/PKCS5 cipher text; the key is
     * the UTF-8 bytes of key + appendKey (16, 24 or 32 of them). "" when anything fails.
     */
    public static String AESDecryptCBCWithAppendKey(String data, String appendKey, String key) {
        try {
            byte[] raw = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((key + appendKey).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(raw, 16)));
            return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
