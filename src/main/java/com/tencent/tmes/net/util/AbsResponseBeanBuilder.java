package com.tencent.tmes.net.util;

/**
 * Decodes received protocol messages by class name; the implementation is chosen at start
 * (ComponentInitializer.initPB).
 */
public abstract class AbsResponseBeanBuilder {
    private static AbsResponseBeanBuilder sInstance;

    public static void setInstance(AbsResponseBeanBuilder instance) {
        sInstance = instance;
    }

    public static AbsResponseBeanBuilder getInstance() {
        return sInstance;
    }

    public abstract Object parseFrom(byte[] data, String className) throws Exception;
}
