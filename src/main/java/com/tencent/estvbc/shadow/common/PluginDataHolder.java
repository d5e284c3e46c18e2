/*
 * A process-wide singleton of public mutable fields that holds initialization results,
 * configuration beans, broadcasting state and the host and game callers; ForegroundCheck, for
 * example, reads broadcastingState from it. The instance is created lazily the first time
 * getInstance is called, through the holder class.
 */
package com.tencent.estvbc.shadow.common;

public class PluginDataHolder {
    public InitParamBean initParam;
    public LocalSwitchBean localSwitch;
    public AuthBean authBean;
    public TabConfigBean tabConfigBean;
    public String productId;
    public String appConfig;
    public String recordParam;
    public String broadcastingEncoder;
    public int broadcastingState;
    public String broadcastingProductId;
    public boolean shouldSpBroadcasting;
    public CommonInfo commonInfo;
    public String kaiboOpenID;
    public IHostCaller hostCaller;
    public IGameCaller gameCaller;

    /**
     * The JVM initializes this class only on first access and only once, so the instance is
     * created lazily without explicit locking.
     */
    private static final class Holder {
        private static final PluginDataHolder INSTANCE = new PluginDataHolder();
    }

    private PluginDataHolder() {

    }

    public static PluginDataHolder getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Prints only a subset of fields; the callers, commonInfo, recordParam, and the broadcasting
     * state and id are left out.
     */
    @Override
    public String toString() {
        return "PluginDataHolder{" +
                "initParam=" + initParam +
                ", localSwitch=" + localSwitch +
                ", authBean=" + authBean +
                ", tabConfigBean=" + tabConfigBean +
                ", productId=" + productId +
                ", appConfig='" + appConfig + '\'' +
                ", shouldSpBroadcasting='" + shouldSpBroadcasting + '\'' +
                ", broadcastingEncoder='" + broadcastingEncoder + '\'' +
                ", kaiboOpenid='" + kaiboOpenID + '\'' +
                '}';
    }
}
