package com.tencent.estvbc.manager;

/**
 * Values of PluginDataHolder.broadcastingState; the plugin sets BROADCASTING while a broadcast
 * runs.
 */
public class BroadcastingState {
    public static final int UNBROADCASTED = 0;
    public static final int BROADCASTING = 1;
}
