// Stand-in for Tencent's SuperPlayer SDK (outside code): the app's video platform registration.
package com.tencent.superplayer.api;

/**
 * Builder.build returns its single instance, so later setter calls still change it.
 */
public class TVideoPlatformInfo {
    public String pkgName;
    public int platform;
    public String sdtfrom;
    public String appKey;

    public static class Builder {
        private final TVideoPlatformInfo info = new TVideoPlatformInfo();

        public Builder pkgName(String v) { info.pkgName = v; return this; }

        public Builder platform(int v) { info.platform = v; return this; }

        public Builder sdtfrom(String v) { info.sdtfrom = v; return this; }

        public Builder appKey(String v) { info.appKey = v; return this; }

        public TVideoPlatformInfo build() { return info; }
    }
}
