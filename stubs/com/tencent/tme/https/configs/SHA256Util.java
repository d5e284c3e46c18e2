// Stand-in for Tencent's HTTPS config library (outside code): SHA-256 of a string's UTF-8 bytes
// as lower-case hex.
package com.tencent.tme.https.configs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SHA256Util {
    public static String getSHA256(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
