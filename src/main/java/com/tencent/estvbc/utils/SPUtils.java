package com.tencent.estvbc.utils;

public class SPUtils {
    /**
     * Name of the debug config file the game writes (type "99" messages) under FilePath.DIR_ROOT.
     */
    public static final String DEBUG_CONFIG_IN_GAME = "debug_config_in_game.json";
}
