package com.tencent.tmes.danmu;

/**
 * A message that a danmu view can show; the views cast it to their own bean type.
 */
public interface AbsMsgBean {
}
