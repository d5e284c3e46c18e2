package com.tencent.tme.live.framework.tools;

import com.tencent.tme.log.TMELog;

import java.lang.reflect.Method;

/**
 * Calls into optional libraries (crash reporters) named by string. Any failure, including a
 * missing class, is logged and swallowed.
 */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    public static Object invokeStaticMethod(String className, String methodName, Class[] paramTypes, Object... args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, paramTypes);
            return method.invoke(null, args);
        } catch (Throwable e) {
            TMELog.e(TAG, "invokeStaticMethod " + className + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
