/*
 * Mutable static holders for host-supplied values, each starting at zero, false or an empty
 * string.
 */
package com.tencent.tmes.tkuikly.common;

/**
 * 宿主注入的常量，attach2HostContainer时写入
 */
public class TMESConstants {
    public static int androidSDKVersion = 0;
    public static boolean notchAdapterSwitch = false;
    public static String ASSETS_KUIKLY_BUNDLE_MD5 = "";
    public static String SCHEMA_HOST = "";
    /**
     * Read by TMESKServiceManager as the fully qualified class name of the host service to
     * instantiate.
     */
    public static String hostServicePackage = "";
    // 最近一次打开页面的资源目录
    public static String kuiklyAssetsPath = "";
}
