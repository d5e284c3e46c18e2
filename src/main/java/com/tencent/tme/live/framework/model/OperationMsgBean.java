/*
 * Copies a broadcast OperationMsg protobuf into a plain bean, with PBUtils turning wrapped or
 * absent protobuf values into plain Java strings and numbers.
 */
package com.tencent.tme.live.framework.model;

import com.tencent.protocol.tmes.broadcast.OperationMsg.OperationMsg;
import com.tencent.tme.live.framework.tools.PBUtils;

import java.util.ArrayList;
import java.util.List;

public class OperationMsgBean {
    public String msgId;
    public String roomId;
    public int msgType;
    public String msgContent;
    public String nickName;
    public String danmuMsgColor;
    public String logo;
    public List<String> bgColors;
    public String chatMsgColor;
    public long msgTimestamp;

    public static OperationMsgBean parse(OperationMsg msg) {
        OperationMsgBean operationMsg = new OperationMsgBean();
        operationMsg.msgId = PBUtils.stringSafe(msg.msgid);
        operationMsg.roomId = PBUtils.stringSafe(msg.roomid);
        // msg_type is dereferenced directly, so it must be present on the message.
        operationMsg.msgType = PBUtils.integer2int(msg.msg_type.getValue());
        operationMsg.msgContent = PBUtils.stringSafe(PBUtils.langToString(msg.msg_content));
        operationMsg.nickName = PBUtils.langToString(msg.nickname);
        operationMsg.danmuMsgColor = PBUtils.stringSafe(msg.msg_color);
        operationMsg.logo = PBUtils.stringSafe(msg.logo);
        // A null colour list becomes a new empty list; a non-null one is the message's own list,
        // not a copy.
        operationMsg.bgColors = msg.baseplate_colors != null ? msg.baseplate_colors : new ArrayList<>();
        operationMsg.chatMsgColor = PBUtils.stringSafe(msg.chat_msg_color);
        // Converted through integer2int and then widened to long.
        operationMsg.msgTimestamp = PBUtils.integer2int(msg.msg_timestamp);
        return operationMsg;
    }
}
