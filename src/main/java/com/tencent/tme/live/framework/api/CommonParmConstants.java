/*
 * Environment selectors, given as strings rather than ints: test, normal and pre.
 */
package com.tencent.tme.live.framework.api;

public class CommonParmConstants {
    // 环境
    public static final String ENV_TEST = "0";
    public static final String ENV_NORMAL = "1";
    public static final String ENV_PRE = "2";
}
