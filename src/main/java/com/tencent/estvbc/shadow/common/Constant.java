/*
 * Holds shared string keys, the main part key, three origin ids and the callback result codes;
 * results are 0 for success and negative for failures.
 */
package com.tencent.estvbc.shadow.common;

public final class Constant {
    public static final String KEY_CLASSNAME = "KEY_CLASSNAME";
    public static final String KEY_ACTIVITY_CLASSNAME = "KEY_ACTIVITY_CLASSNAME";
    public static final String KEY_METHOD = "KEY_METHOD";
    public static final String KEY_PARAMS = "KEY_PARAMS";
    public static final String KEY_EXTRAS = "KEY_EXTRAS";

    //part_key
    public static final String KEY_PLUGIN_PART_KEY = "KEY_PLUGIN_PART_KEY";
    //Activity类名对应的part_key
    public static final String PART_KEY_PLUGIN_MAIN_APP = "shadow-app";
    //插件apk的文件路径
    public static final String KEY_PLUGIN_ZIP_PATH = "PLUGIN_ZIP_PATH";

    /**
     * The three origin ids are distinct, so a receiver can tell a preload, an activity start and a
     * method call apart.
     */
    public static final int FROM_ID_PRELOAD = 1000;
    public static final int FROM_ID_START_ACTIVITY = 1002;
    public static final int FROM_ID_CALL_METHOD = 1003;

    //成功
    public static final int CALLBACK_SUCCESS = 0;
    //内部错误
    public static final int CALLBACK_FAIL = -1;
    //超时
    public static final int CALLBACK_TIMEOUT = -2;
}
