// Stand-in for ThumbPlayer's optional player parameter (outside code): a key with a boolean or
// long value.
package com.tencent.thumbplayer.api;

public class TPOptionalParam {
    public int key;
    public boolean isLong;
    public boolean boolValue;
    public long longValue;

    public TPOptionalParam buildBoolean(int key, boolean value) {
        this.key = key;
        this.isLong = false;
        this.boolValue = value;
        return this;
    }

    public TPOptionalParam buildLong(int key, long value) {
        this.key = key;
        this.isLong = true;
        this.longValue = value;
        return this;
    }

    @Override
    public String toString() {
        return key + "=" + (isLong ? String.valueOf(longValue) : String.valueOf(boolValue));
    }
}
