package com.tencent.estvbc.manager.gamecaller;

/**
 * Cocos Creator engine: the same handling as Cocos, through its own native callHost.
 */
public class CocosCreatorGameCaller extends CocosGameCaller {

    public CocosCreatorGameCaller(int clientType) {
        super(clientType);
    }

    @Override
    protected void send(String json) {
        callHost(clientType, json);
    }

    /**
     * Bound at runtime to the game's native library.
     */
    public native static void callHost(int clientType, String json);
}
