// Stand-in for the TMES broadcast protocol (outside code): the business types a long-connection
// broadcast carries, with the numbers this stand-in and its server use.
package com.tencent.protocol.tmes.std.broadcast;

public enum BroadcastMsgType {
    BUSINESS_TYPE_ROOMCHAT(1),
    BUSINESS_TYPE_ROOMINFO(2),
    BUSINESS_TYPE_ROOM_USERNUM(3),
    BUSINESS_TYPE_ROOMCHAT_IMPORTANT(4),
    BUSINESS_TYPE_KUIKLY_MSG(5);

    private final int value;

    BroadcastMsgType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
