/*
 * Turns request data and a key into a signature string that is always 32 hex characters, two for
 * each of the 16 digest bytes.
 */
package com.talrafen.mojian.utils.network;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryDataUtils {

    /**
     * The request signature: lower-case hex MD5 of data + "&key=" + key.
     */
    public static String encryData(String data, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((data + "&key=" + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0 to 255 and %02x pads to two digits, so the byte 0x0a prints as
                // 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
