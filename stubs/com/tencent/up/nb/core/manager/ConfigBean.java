// Stand-in for the NB bundle configuration (outside code): what a bundle's config.json says and
// where the bundle lies.
package com.tencent.up.nb.core.manager;

public class ConfigBean {
    public boolean requireDownload;
    public String moduleId;
    /** The bundle folder, ending in a separator. */
    public String path;
    public String webUrl;
    public String baseEntry;
    public String businessEntry;
    public int miniSdkVersion;
    public int errorCode;
}
