/*
 * Decodes a response byte array for the named command through the shared AbsResponseBeanBuilder,
 * returning null if decoding throws.
 */
package com.tencent.tme.live.framework.tools;

import com.tencent.tmes.net.util.AbsResponseBeanBuilder;

public class WireHelper {
    public static final Object parseFrom(byte[] array, String cmdName) {
        try {
            return AbsResponseBeanBuilder.getInstance().parseFrom(array, cmdName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
