// Stand-in for Tencent's TME player library (outside code): one definition of a stream.
package com.tencent.tme.player;

public class TMESVideoInfo {
    public String definition;
    public String desc;
    public String vid;
    public int vidType;
    public TMESSourceType sourceType;
    public String addr;
    public String format;
    public int videoQualityLevel;
}
