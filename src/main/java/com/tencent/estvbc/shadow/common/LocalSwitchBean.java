package com.tencent.estvbc.shadow.common;

/**
 * Local debug switches (read from the host's config file or the game's debug config).
 */
public class LocalSwitchBean {
    public boolean Debug;
    public boolean isUseTestIP;
    public boolean isPluginLocalUpdate;
    public int environment;

    @Override
    public String toString() {
        return "LocalSwitchBean{Debug=" + Debug + ", isUseTestIP=" + isUseTestIP
                + ", isPluginLocalUpdate=" + isPluginLocalUpdate + ", environment=" + environment + '}';
    }
}
