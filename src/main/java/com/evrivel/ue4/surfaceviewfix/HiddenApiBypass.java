/*
 * The first call looks up dalvik.system.VMRuntime, its runtime object and setHiddenApiExemptions,
 * and caches them. Class.forName and getDeclaredMethod are themselves invoked by reflection. Each
 * addHiddenApiExemptions call then passes its signature prefixes to the cached method.
 */
package com.evrivel.ue4.surfaceviewfix;

import java.lang.reflect.Method;

/**
 * Lifts the hidden API restrictions (API 28+) for the given signature prefixes through
 * VMRuntime.setHiddenApiExemptions, reached by meta-reflection so the lookup itself is not
 * filtered.
 */
public class HiddenApiBypass {
    private static Object sVmRuntime;
    private static Method sSetHiddenApiExemptions;

    public static void startHiddenApi() throws Exception {
        // Later calls reuse the cached method and runtime.
        if (sSetHiddenApiExemptions != null) {
            return;
        }
        Method forName = Class.class.getDeclaredMethod("forName", String.class);
        Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
        Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
        Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
        sSetHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
        sVmRuntime = getRuntime.invoke(null);
    }

    public static void addHiddenApiExemptions(String... signaturePrefixes) throws Exception {
        startHiddenApi();
        // Wrapped in Object[] so invoke passes the array as the one String[] argument instead of
        // spreading it as varargs.
        sSetHiddenApiExemptions.invoke(sVmRuntime, new Object[]{signaturePrefixes});
    }
}
