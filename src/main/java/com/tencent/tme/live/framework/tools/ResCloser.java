package com.tencent.tme.live.framework.tools;

import java.io.Closeable;

/**
 * Closes streams and readers quietly; null is allowed.
 */
public class ResCloser {
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
