/*
 * Lazily creates the host service by reflection from TMESConstants.hostServicePackage and caches
 * it together with the class name it came from. Calls are synchronized, so concurrent first calls
 * create one instance.
 */
package com.tencent.tmes.tkuikly.service;

import android.text.TextUtils;

import com.tencent.tmes.tkuikly.common.TMESConstants;
import com.tencent.tmes.tkuikly.utils.KTLog;

/**
 * 按宿主配置的类名创建宿主服务，创建后复用
 */
public class TMESKServiceManager {

    private static final String TAG = "TMESKServiceManager";
    private static ITMESKHostService serviceInstance;
    private static String serviceClassName;

    public static synchronized ITMESKHostService getServiceInstance() {
        String className = TMESConstants.hostServicePackage;
        // An empty name gives null, which makes TMESKRThreadAdapter fall back to its thread pool.
        if (TextUtils.isEmpty(className)) {
            KTLog.e(TAG, "getServiceInstance failed, hostServicePackage empty");
            return null;
        }
        // A changed class name replaces the cached instance: after hostServicePackage switches to
        // another class, the next call builds that class.
        if (serviceInstance == null || !className.equals(serviceClassName)) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; a missing class,
                // a failing constructor or a wrong type all end in the catch.
                serviceInstance = (ITMESKHostService) Class.forName(className).newInstance();
                serviceClassName = className;
            } catch (Exception e) {
                KTLog.e(TAG, "getServiceInstance failed, " + e);
                // Failure leaves null cached, so the next call tries again.
                serviceInstance = null;
            }
        }
        return serviceInstance;
    }
}
