// Stand-in for Tencent's live network library (outside code): result and number helpers for the
// long connection's answers.
package com.tencent.tme.biz.network.util;

public class PBUtils {
    public static boolean isResultSuccess(int result) {
        return result == 0;
    }

    public static int integerToValue(Integer value) {
        return value == null ? 0 : value;
    }
}
