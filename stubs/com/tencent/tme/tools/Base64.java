// Stand-in for Tencent's tools library (outside code): the android.util.Base64 API.
package com.tencent.tme.tools;

public class Base64 {
    public static byte[] decode(byte[] input, int flags) { return android.util.Base64.decode(input, flags); }
    public static byte[] decode(String input, int flags) { return android.util.Base64.decode(input, flags); }
    public static String encodeToString(byte[] input, int flags) { return android.util.Base64.encodeToString(input, flags); }
}
