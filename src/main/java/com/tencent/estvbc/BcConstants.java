/*
 * Shared constants for the broadcasting SDK: a log tag prefix, numeric codes for client and app
 * type, switch states, game engine kinds and resource sources, content URIs for plugin, skin and
 * config files, HTTP paths, and the class and method names that BcSDKFacade passes to Shadow to
 * start or call into the plugin.
 */
package com.tencent.estvbc;

public interface BcConstants {
    /**
     * Prepended to each class's log tag, so BcSDKFacade logs under "bcsdk_BcSDKFacade".
     */
    String LOG_PREFIX = "bcsdk_";

    interface COMMON_PARAM {
        int CLIENT_TYPE = 1;
        int APP_TYPE = 4;
    }

    interface Uri {
        /**
         * BcSDKFacade.initUnityDemoSetting builds the same three paths under a package-derived
         * authority, but writes them to SettingConstants, not here.
         */
        String PLUGIN = "content://com.tencent.estvbc.demo.fileprovider/plugin/estvbc-plugin.zip";
        String SKIN = "content://com.tencent.estvbc.demo.fileprovider/plugin/estvbc.skin";
        String CFG = "content://com.tencent.estvbc.demo.fileprovider/cfg/estvbc-cfg.txt";
    }

    interface HTTP {
        String PATH_AUTH = "/v1/core/auth";

        String PATH_GET_TAB_LIST = "/v1/tvservice/get_tab_list";
    }

    interface SWITCH_STATUS {
        int OPEN = 1;
        int CLOSE = 0;
    }

    interface INTENT {
        /**
         * showPanel passes this class name to Shadow.startActivity to open the broadcast entry
         * screen.
         */
        String BROADCAST_ENTRY_ACTIVITY = "com.tencent.estv.broadcasting.biz.entry.BroadcastingEntryActivity";
    }

    interface GAMENOTIFY {
        /**
         * Class and method names are passed as plain strings to Shadow.callMethod;
         * finishBroadcasting uses the finish method name.
         */
        String GAMENOTIFY_CLASS = "com.tencent.estv.broadcasting.gamenotify.GameNotifyUtil";
        String GAMENOTIFY_FINISH_BROADCASTING = "finishBroadcasting";
        String GAMENOTIFY_TO_FOREGROUND = "notifyGameToForeground";
        String GAMENOTIFY_TO_BACKGROUND = "notifyGameToBackground";
    }

    interface GAME_ENGINE {
        int ANDROID = 3;
        int COCOS = 4;
        int UE4 = 2;
        int UNITY = 1;
        int COCOS_CREATOR = 5;
    }

    interface ResourceMode {
        int FROM_REMOTE = 0;
        int FROM_ASSETS = 1;
        int FROM_GAME = 2;
    }

    interface Config {
        String LIVE_SDK_VERSION = "LIVE_SDK_VERSION_HOLDER";
    }
}
