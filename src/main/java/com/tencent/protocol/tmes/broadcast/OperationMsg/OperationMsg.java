/*
 * Holds one broadcast operation message as an immutable protobuf value and converts it to and from
 * the wire format. Values are made through Builder, whose build() hands its public fields and
 * collected unknown fields to the full constructor; newBuilder() goes the other way, so a message
 * is changed by copying it into a builder and building again. The nested adapter sizes, writes,
 * reads and redacts a message field by field under tags 1 to 10, skipping null fields and keeping
 * unread tags as unknown fields so they survive a decode and re-encode. MsgType maps the wire
 * integers 0, 1 and 2 to constants.
 */
package com.tencent.protocol.tmes.broadcast.OperationMsg;

import com.squareup.wire_tmes.FieldEncoding;
import com.squareup.wire_tmes.Message;
import com.squareup.wire_tmes.ProtoAdapter;
import com.squareup.wire_tmes.ProtoReader;
import com.squareup.wire_tmes.ProtoWriter;
import com.squareup.wire_tmes.WireEnum;
import com.squareup.wire_tmes.WireField;
import com.squareup.wire_tmes.internal.Internal;
import com.tencent.protocol.tmes.CommonSchema.MultiLang;

import java.io.IOException;
import java.util.List;

import okio_tmes.ByteString;

public final class OperationMsg extends Message<OperationMsg, OperationMsg.Builder> {
    private static final long serialVersionUID = 0L;

    /**
     * The adapter is also handed to the superclass in the full constructor, so every instance
     * encodes through this one object.
     */
    public static final ProtoAdapter<OperationMsg> ADAPTER = new ProtoAdapter_OperationMsg();

    /**
     * Default for tag 3; decode does not apply it, so a message without tag 3 keeps msg_type as
     * null.
     */
    public static final MsgType DEFAULT_MSG_TYPE = MsgType.kMsgTypeBase;

    /**
     * msg_timestamp is stored as Integer but sent as UINT32, so a wire value above
     * Integer.MAX_VALUE shows up negative in Java.
     */
    public static final Integer DEFAULT_MSG_TIMESTAMP = 0;

    public static final String DEFAULT_MSGID = "";

    public static final String DEFAULT_ROOMID = "";

    public static final String DEFAULT_MSG_COLOR = "";

    public static final String DEFAULT_LOGO = "";

    public static final String DEFAULT_CHAT_MSG_COLOR = "";

    /**
     * 消息 id
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING"
    )
    public final String msgid;

    /**
     * 房间号
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING"
    )
    public final String roomid;

    /**
     * 消息类型，0-普通广播消息，1-系统消息，2-房间KOL消息
     */
    @WireField(
            tag = 3,
            adapter = "com.tencent.protocol.tmes.broadcast.OperationMsg.OperationMsg$MsgType#ADAPTER"
    )
    public final MsgType msg_type;

    /**
     * 广播消息内容
     */
    @WireField(
            tag = 4,
            adapter = "com.tencent.protocol.tmes.CommonSchema.MultiLang#ADAPTER"
    )
    public final MultiLang msg_content;

    /**
     * 用户名称
     */
    @WireField(
            tag = 5,
            adapter = "com.tencent.protocol.tmes.CommonSchema.MultiLang#ADAPTER"
    )
    public final MultiLang nickname;

    /**
     * 消息的文字颜色
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING"
    )
    public final String msg_color;

    /**
     * 用户 logo
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING"
    )
    public final String logo;

    /**
     * 广播效果的背景颜色
     */
    @WireField(
            tag = 8,
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            label = WireField.Label.REPEATED
    )
    public final List<String> baseplate_colors;

    /**
     * 聊天颜色
     */
    @WireField(
            tag = 9,
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING"
    )
    public final String chat_msg_color;

    /**
     * 消息时间戳
     */
    @WireField(
            tag = 10,
            adapter = "com.squareup.wire_tmes.ProtoAdapter#UINT32"
    )
    public final Integer msg_timestamp;

    /**
     * Builds a message with no unknown fields, as when one is created in code rather than decoded.
     */
    public OperationMsg(String msgid, String roomid, MsgType msg_type, MultiLang msg_content, MultiLang nickname, String msg_color, String logo, List<String> baseplate_colors, String chat_msg_color, Integer msg_timestamp) {
        this(msgid, roomid, msg_type, msg_content, nickname, msg_color, logo, baseplate_colors, chat_msg_color, msg_timestamp, ByteString.EMPTY);
    }

    public OperationMsg(String msgid, String roomid, MsgType msg_type, MultiLang msg_content, MultiLang nickname, String msg_color, String logo, List<String> baseplate_colors, String chat_msg_color, Integer msg_timestamp, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msgid = msgid;
        this.roomid = roomid;
        this.msg_type = msg_type;
        this.msg_content = msg_content;
        this.nickname = nickname;
        this.msg_color = msg_color;
        this.logo = logo;
        // baseplate_colors is the one field routed through Internal here; equals, hashCode,
        // toString and the adapter all call methods on it with no null check, so it must hold a
        // list.
        this.baseplate_colors = Internal.immutableCopyOf("baseplate_colors", baseplate_colors);
        this.chat_msg_color = chat_msg_color;
        this.msg_timestamp = msg_timestamp;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.msgid = msgid;
        builder.roomid = roomid;
        builder.msg_type = msg_type;
        builder.msg_content = msg_content;
        builder.nickname = nickname;
        builder.msg_color = msg_color;
        builder.logo = logo;
        // The builder gets the list through Internal.copyOf rather than the message's own
        // reference.
        builder.baseplate_colors = Internal.copyOf("baseplate_colors", baseplate_colors);
        builder.chat_msg_color = chat_msg_color;
        builder.msg_timestamp = msg_timestamp;
        // Carrying unknown fields into the builder lets build() write them back, so tags this
        // class does not know survive a modify-and-rebuild.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof OperationMsg)) return false;
        OperationMsg o = (OperationMsg) other;
        // Unknown fields are compared too, so two messages with the same known fields but
        // different unread tags are not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(msgid, o.msgid)
                && Internal.equals(roomid, o.roomid)
                && Internal.equals(msg_type, o.msg_type)
                && Internal.equals(msg_content, o.msg_content)
                && Internal.equals(nickname, o.nickname)
                && Internal.equals(msg_color, o.msg_color)
                && Internal.equals(logo, o.logo)
                && baseplate_colors.equals(o.baseplate_colors)
                && Internal.equals(chat_msg_color, o.chat_msg_color)
                && Internal.equals(msg_timestamp, o.msg_timestamp);
    }

    @Override
    public int hashCode() {
        // The result is cached in the hashCode field inherited from Message, which is safe because
        // all fields are final; 0 means not yet computed, so a message whose hash really is 0 is
        // recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field's hash, with null counted as 0;
            // for example a running value of 1 followed by a null roomid gives 37.
            result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (msg_type != null ? msg_type.hashCode() : 0);
            result = result * 37 + (msg_content != null ? msg_content.hashCode() : 0);
            result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
            result = result * 37 + (msg_color != null ? msg_color.hashCode() : 0);
            result = result * 37 + (logo != null ? logo.hashCode() : 0);
            result = result * 37 + baseplate_colors.hashCode();
            result = result * 37 + (chat_msg_color != null ? chat_msg_color.hashCode() : 0);
            result = result * 37 + (msg_timestamp != null ? msg_timestamp.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Every present field adds a part that starts with ", " and null fields are left out.
        StringBuilder builder = new StringBuilder();
        if (msgid != null) builder.append(", msgid=").append(msgid);
        if (roomid != null) builder.append(", roomid=").append(roomid);
        if (msg_type != null) builder.append(", msg_type=").append(msg_type);
        if (msg_content != null) builder.append(", msg_content=").append(msg_content);
        if (nickname != null) builder.append(", nickname=").append(nickname);
        if (msg_color != null) builder.append(", msg_color=").append(msg_color);
        if (logo != null) builder.append(", logo=").append(logo);
        if (!baseplate_colors.isEmpty()) builder.append(", baseplate_colors=").append(baseplate_colors);
        if (chat_msg_color != null) builder.append(", chat_msg_color=").append(chat_msg_color);
        if (msg_timestamp != null) builder.append(", msg_timestamp=").append(msg_timestamp);
        // replace(0, 2, ...) swaps the first ", " for the prefix: msgid "a" alone gives ",
        // msgid=a" and then "OperationMsg{msgid=a}"; with no fields, replace clamps to the empty
        // length and the result is "OperationMsg{}".
        return builder.replace(0, 2, "OperationMsg{").append('}').toString();
    }

    /**
     * Wire values of the message kind: 0 for ordinary broadcast, 1 for system, 2 for room KOL, as
     * the field comment lists.
     */
    public enum MsgType implements WireEnum {
        kMsgTypeBase(0),

        kMsgTypeSystem(1),

        kMsgTypeRoomKOL(2);

        public static final ProtoAdapter<MsgType> ADAPTER = ProtoAdapter.newEnumAdapter(MsgType.class);

        private final int value;

        private MsgType(int value) {
            this.value = value;
        }

        /**
         * Return the constant for {@code value} or null.
         */
        public static MsgType fromValue(int value) {
            // Values outside 0 to 2 give null instead of throwing, leaving the caller to handle an
            // unknown number.
            switch (value) {
                case 0: return kMsgTypeBase;
                case 1: return kMsgTypeSystem;
                case 2: return kMsgTypeRoomKOL;
                default: return null;
            }
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    private static final class ProtoAdapter_OperationMsg extends ProtoAdapter<OperationMsg> {
        ProtoAdapter_OperationMsg() {
            // LENGTH_DELIMITED because an embedded message is written as a length prefix followed
            // by its bytes.
            super(FieldEncoding.LENGTH_DELIMITED, OperationMsg.class);
        }

        @Override
        public int encodedSize(OperationMsg value) {
            // The total must match the bytes encode writes, since it sets the length prefix when
            // this message is nested; each null field adds 0, and an empty baseplate_colors list
            // also adds 0 because the repeated adapter writes one tagged entry per element.
            return (value.msgid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.msgid) : 0)
                    + (value.roomid != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.roomid) : 0)
                    + (value.msg_type != null ? MsgType.ADAPTER.encodedSizeWithTag(3, value.msg_type) : 0)
                    + (value.msg_content != null ? MultiLang.ADAPTER.encodedSizeWithTag(4, value.msg_content) : 0)
                    + (value.nickname != null ? MultiLang.ADAPTER.encodedSizeWithTag(5, value.nickname) : 0)
                    + (value.msg_color != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.msg_color) : 0)
                    + (value.logo != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.logo) : 0)
                    + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(8, value.baseplate_colors)
                    + (value.chat_msg_color != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.chat_msg_color) : 0)
                    + (value.msg_timestamp != null ? ProtoAdapter.UINT32.encodedSizeWithTag(10, value.msg_timestamp) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, OperationMsg value) throws IOException {
            // Known fields go out in tag order with nulls skipped, and the raw unknown field bytes
            // are appended last.
            if (value.msgid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.msgid);
            if (value.roomid != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.roomid);
            if (value.msg_type != null) MsgType.ADAPTER.encodeWithTag(writer, 3, value.msg_type);
            if (value.msg_content != null) MultiLang.ADAPTER.encodeWithTag(writer, 4, value.msg_content);
            if (value.nickname != null) MultiLang.ADAPTER.encodeWithTag(writer, 5, value.nickname);
            if (value.msg_color != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.msg_color);
            if (value.logo != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.logo);
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.baseplate_colors);
            if (value.chat_msg_color != null) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.chat_msg_color);
            if (value.msg_timestamp != null) ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.msg_timestamp);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public OperationMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage must be passed to endMessage after the loop, which
            // closes this message's bounds on the reader.
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message, which ends the loop.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.msgid(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.roomid(ProtoAdapter.STRING.decode(reader)); break;
                    // A number MsgType does not list, such as 5, makes the enum adapter throw; the
                    // catch stores it as an unknown varint under tag 3, so msg_type stays null but
                    // re-encoding still sends the 5.
                    case 3: {
                        try {
                            builder.msg_type(MsgType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 4: builder.msg_content(MultiLang.ADAPTER.decode(reader)); break;
                    case 5: builder.nickname(MultiLang.ADAPTER.decode(reader)); break;
                    case 6: builder.msg_color(ProtoAdapter.STRING.decode(reader)); break;
                    case 7: builder.logo(ProtoAdapter.STRING.decode(reader)); break;
                    // Each tag 8 entry appends one string, so entries "a" then "b" give the list
                    // [a, b], whereas a repeated scalar tag keeps only the last value through its
                    // setter.
                    case 8: builder.baseplate_colors.add(ProtoAdapter.STRING.decode(reader)); break;
                    case 9: builder.chat_msg_color(ProtoAdapter.STRING.decode(reader)); break;
                    case 10: builder.msg_timestamp(ProtoAdapter.UINT32.decode(reader)); break;
                    // A tag this class does not know is read in whatever wire encoding it carries
                    // and kept as an unknown field, so newer senders' fields are not dropped.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // build() takes the unknown fields collected above.
            return builder.build();
        }

        @Override
        public OperationMsg redact(OperationMsg value) {
            // Redaction starts from a copy, leaves the string fields, msg_type, baseplate_colors
            // and msg_timestamp as they are, passes the two MultiLang fields through their own
            // redact, and drops unknown fields.
            Builder builder = value.newBuilder();
            if (builder.msg_content != null) builder.msg_content = MultiLang.ADAPTER.redact(builder.msg_content);
            if (builder.nickname != null) builder.nickname = MultiLang.ADAPTER.redact(builder.nickname);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable, public-field counterpart of OperationMsg; decode fills it one tag at a time and
     * build() turns it into the immutable message.
     */
    public static final class Builder extends Message.Builder<OperationMsg, Builder> {
        public String msgid;

        public String roomid;

        public MsgType msg_type;

        public MultiLang msg_content;

        public MultiLang nickname;

        public String msg_color;

        public String logo;

        /**
         * Starts as a mutable list so decode can append tag 8 entries; the setter replaces it
         * outright.
         */
        public List<String> baseplate_colors;

        public String chat_msg_color;

        public Integer msg_timestamp;

        public Builder() {
            // Creating the list here means decode can call add on it without first calling the
            // setter.
            baseplate_colors = Internal.newMutableList();
        }

        /**
         * 消息 id
         */
        public Builder msgid(String msgid) {
            this.msgid = msgid;
            return this;
        }

        /**
         * 房间号
         */
        public Builder roomid(String roomid) {
            this.roomid = roomid;
            return this;
        }

        /**
         * 消息类型，0-普通广播消息，1-系统消息，2-房间KOL消息
         */
        public Builder msg_type(MsgType msg_type) {
            this.msg_type = msg_type;
            return this;
        }

        /**
         * 广播消息内容
         */
        public Builder msg_content(MultiLang msg_content) {
            this.msg_content = msg_content;
            return this;
        }

        /**
         * 用户名称
         */
        public Builder nickname(MultiLang nickname) {
            this.nickname = nickname;
            return this;
        }

        /**
         * 消息的文字颜色
         */
        public Builder msg_color(String msg_color) {
            this.msg_color = msg_color;
            return this;
        }

        /**
         * 用户 logo
         */
        public Builder logo(String logo) {
            this.logo = logo;
            return this;
        }

        /**
         * 广播效果的背景颜色
         */
        public Builder baseplate_colors(List<String> baseplate_colors) {
            // Only the elements are checked for null; the given list object itself is stored and
            // later passed to the message constructor.
            Internal.checkElementsNotNull(baseplate_colors);
            this.baseplate_colors = baseplate_colors;
            return this;
        }

        /**
         * 聊天颜色
         */
        public Builder chat_msg_color(String chat_msg_color) {
            this.chat_msg_color = chat_msg_color;
            return this;
        }

        /**
         * 消息时间戳
         */
        public Builder msg_timestamp(Integer msg_timestamp) {
            this.msg_timestamp = msg_timestamp;
            return this;
        }

        @Override
        public OperationMsg build() {
            // buildUnknownFields turns whatever was added through addUnknownField or
            // addUnknownFields into the bytes the message keeps.
            return new OperationMsg(msgid, roomid, msg_type, msg_content, nickname, msg_color, logo, baseplate_colors, chat_msg_color, msg_timestamp, super.buildUnknownFields());
        }
    }
}
