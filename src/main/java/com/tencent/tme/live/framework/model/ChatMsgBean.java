/*
 * Holds one chat message together with its danmu display settings, and passes them to the danmu
 * library through AbsMsgBean; callers set the public fields directly.
 */
package com.tencent.tme.live.framework.model;

import com.tencent.tmes.danmu.AbsMsgBean;

public class ChatMsgBean implements AbsMsgBean {
    //评论内容
    public CharSequence msg;
    public String danmuBgColor;
    public CharSequence danmuContent;
    public int danmuLeftPadding = -1;
    public int danmuRightPadding = -1;
    public int danmuTopBottomPadding = -1;
    public int danmuColor;
    public boolean isSelf = false;
    //直播间消息用户名称颜色
    public int msgColor;
    public int backgroundType;

    /**
     * Prints only the message, colours and isSelf; the padding fields and backgroundType are left
     * out.
     */
    @Override
    public String toString() {
        return "ChatMsgBean{" +
                "msg=" + msg +
                ", msgColor=" + msgColor +
                ", danmuContent='" + danmuContent + '\'' +
                ", danmuBgColor='" + danmuBgColor + '\'' +
                ", danmuColor=" + danmuColor +
                ", isSelf=" + isSelf +
                '}';
    }
}
