// Stand-in for the broadcast SDK's update config bean (outside code): version, URL and SHA-256
// of a downloadable file.
package com.tencent.estvbc.manager.bean;

public class UpdateCfg {
    public long ver;
    public String url;
    public String hash;

    @Override
    public String toString() {
        return "UpdateCfg{ver=" + ver + ", url='" + url + "', hash='" + hash + "'}";
    }
}
