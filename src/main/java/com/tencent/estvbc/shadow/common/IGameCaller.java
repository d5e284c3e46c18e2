package com.tencent.estvbc.shadow.common;

/**
 * Sends a JSON message to the game engine.
 */
public interface IGameCaller {
    void call(String json);
}
