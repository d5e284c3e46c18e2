// Stand-in for Tencent's TME player library (outside code): what to play.
package com.tencent.tme.player;

public class TMESPlayerSource {
    public String definition;
    public String vid;
    public String addr;
    public int vidType;
    public TMESSourceType sourceType;
}
