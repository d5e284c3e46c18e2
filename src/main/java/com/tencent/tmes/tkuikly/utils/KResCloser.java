/*
 * Closes a resource quietly: null is ignored and any exception from close is logged, not thrown.
 */
package com.tencent.tmes.tkuikly.utils;

import java.io.Closeable;

public class KResCloser {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            KTLog.e("KResCloser", e.getLocalizedMessage());
        }
    }
}
