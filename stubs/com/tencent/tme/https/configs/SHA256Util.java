// Stand-in for Tencent's HTTPS config library (outside code): SHA-256 of a string's UTF-8 bytes
// as lower-case hex.
package com.tencent.tme.https.configs;

import com.tencent.tme.tools.HexStringUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SHA256Util {
    public static String getSHA256(String str) {
        try {
            return HexStringUtil.bytesToHexString(
                    MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
