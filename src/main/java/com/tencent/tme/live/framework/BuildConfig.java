package com.tencent.tme.live.framework;

public final class BuildConfig {
    /**
     * Whether it is a debug mode
     */
    public static final boolean DEBUG = false;

    /**
     * lib version code
     */
    public static final int tvVersionCode = 10160302;

    /**
     * player version
     */
    public static final String PLAYER_VERSION = "1.7.0.117";

    /**
     * player class
     */
    public static final String PLAYER_CLASS = "com.tencent.tmes.player.SuperPlayer";

    /**
     * lib BuildType
     */
    public static final String BUILD_TYPE = "release";

    /**
     * kuikly bundleMD5
     */
    public static final String ASSETS_KUIKLY_BUNDLE_MD5 = "58A12658E91999C5E6DE4FE94E2B14F8";

    /**
     * kuikly resource location
     */
    public static final String RESOURCE_LOCATION = "INNER";

    /**
     * kuikly resource dpi
     */
    public static final String RESOURCE_DPI = "3x";

    /**
     * Package name of the library
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.tencent.tme.live.framework";

    /**
     * Pb transfer type
     */
    public static final String pbType = "TMES_STD";

    /**
     * Pb request class
     */
    public static final String reqBodyBuilder = "com.tencent.tmes.biz.pbstd.TMESPb3RequestBodyBuilder";

    /**
     * Pb response class
     */
    public static final String rspBeanBuilder = "com.tencent.tmes.biz.pbstd.TMESPb3ResponseBeanBuilder";

    /**
     * Pb command class
     */
    public static final String cmdDef = "com.tencent.tmes.biz.pbstd.TMESCommandDef";

    /**
     * Pb gameID
     */
    public static final String gameID = "nfsm";

    /**
     * library branch
     */
    public static final String BRANCH_NAME = "nfsm/3.0";

    /**
     * library commit id
     */
    public static final String COMMIT_ID = "cdadf571";

    /**
     * resource branch
     */
    public static final String RESOURCE_BRANCH_NAME = "nfsm/3.0";

    /**
     * resource commit_id
     */
    public static final String RESOURCE_COMMIT_ID = "a89a389";
}
