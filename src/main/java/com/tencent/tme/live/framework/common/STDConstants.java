/*
 * Shared constants in two nested holders: Biz holds source codes, package-name strings, a client
 * version number and bundle or intent key names, and Player holds player type codes and player
 * names. Every field is a static final int or String constant. Java copies such constants into the
 * classes that use them when those classes are compiled, so changing a value here only reaches
 * callers after they are rebuilt.
 */
package com.tencent.tme.live.framework.common;

public class STDConstants {
    public static class Biz {
        /**
         * 来源：开放问答
         */
        public static final int START_POP = 2;
        /**
         * 资源来源
         */
        public static final String TMES_RESOURCES_VERSION = "nfsm/3.0";
        /**
         * 来源： 微视迷你频道
         */
        public static final int START_TV = 1;
        /**
         * 来源：微视tv
         */
        public static final int LIVE_TV = 1;
        /**
         * 微视tv hippo资源类型
         */
        public static final int RESOURCE_VISIT_TYPE = 0;
        /**
         * Starts with TMES_PACKAGE_NAME_PREFIX, so a prefix check against "com.tencent.tmes"
         * matches this package name. TMES_STD_DEMO_PACKAGE_NAME also matches.
         */
        public static final String TMES_DEMO_PACKAGE_NAME = "com.tencent.tmesnfsm";

        /**
         * 客户端版本
         */
        public static final int CLIENT_VERSION = 10160302;
        /**
         * 框架包名(微视、微视tv)
         */
        public static final String TMES_PACKAGE_NAME_PREFIX = "com.tencent.tmes";

        /**
         * 标准demo包名(标准接入谁参照的demo的)
         */
        public static final String TMES_STD_DEMO_PACKAGE_NAME = "com.tencent.tmesstd";
        /**
         * 开放问答跳转服务code
         */
        public static final int SOURCE_TYPE_POP_TO_TV = 5;
        /**
         * 解析资源包信息
         */
        public static final String BUILD_INFO = "buildExtra";
        /**
         * 透传退出回调的handler参数
         */
        public static final String QUIT_CALLBACK = "quitCallBack";
    }

    /**
     * The int codes TX_VIDEO and TX_CLOUD and the name strings below are separate constants, and
     * no code here maps one to the other.
     */
    public static class Player {
        public static final int TX_VIDEO = 1;
        public static final int TX_CLOUD = 2;
        public static final String CLOUD_PLAYER = "CloudPlayer";
        public static final String SUPER_PLAYER = "SuperPlayer";
        public static final String IEGG_PLAYER = "IEGGPlayer";
    }
}
