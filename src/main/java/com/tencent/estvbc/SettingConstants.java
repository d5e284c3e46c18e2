package com.tencent.estvbc;

/**
 * Content URIs of a side-loaded plugin, skin and local config. Empty means the defaults in
 * BcConstants.Uri; initUnityDemoSetting fills them from a package name.
 */
public class SettingConstants {
    public static String PLUGIN = "";
    public static String SKIN = "";
    public static String CFG = "";
}
