// Stand-in for ThumbPlayer's optional player parameter (outside code): a key with a boolean or
// long value (only long values are kept).
package com.tencent.thumbplayer.api;

public class TPOptionalParam {
    public int key;
    public boolean isLong;
    public long longValue;

    public TPOptionalParam buildBoolean(int key, boolean value) {
        this.key = key;
        this.isLong = false;
        return this;
    }

    public TPOptionalParam buildLong(int key, long value) {
        this.key = key;
        this.isLong = true;
        this.longValue = value;
        return this;
    }
}
