/*
 * Immutable protocol buffer message for one room chat entry. It carries twelve optional fields:
 * room and sender identifiers, nickname and face URL, a sequence number, the text with its colour
 * and a MsgType, a timestamp, baseplate start and end strings, and a hot-word id, plus retained
 * unknown fields. Values flow from the mutable Builder through build() into the final fields.
 * newBuilder() copies them back out for editing. The private adapter writes the non-null fields in
 * tag order followed by the unknown bytes. It reads tags in a loop into a fresh Builder, so an
 * absent field is null and never one of the DEFAULT_ constants.
 */
package com.tencent.protocol.tmes.broadcast.RoomchatMsg;

import com.squareup.wire_tmes.FieldEncoding;
import com.squareup.wire_tmes.Message;
import com.squareup.wire_tmes.ProtoAdapter;
import com.squareup.wire_tmes.ProtoReader;
import com.squareup.wire_tmes.ProtoWriter;
import com.squareup.wire_tmes.WireEnum;
import com.squareup.wire_tmes.WireField;
import com.squareup.wire_tmes.internal.Internal;

import java.io.IOException;

import okio_tmes.ByteString;

public final class RoomchatMsg extends Message<RoomchatMsg, RoomchatMsg.Builder> {
    public static final ProtoAdapter<RoomchatMsg> ADAPTER = new ProtoAdapter_RoomchatMsg();

    private static final long serialVersionUID = 0L;

    /**
     * Schema defaults only: the constructors and decode never substitute them, so callers must
     * treat null as "not sent".
     */
    public static final String DEFAULT_ROOMID = "";

    public static final String DEFAULT_OPENID = "";

    public static final String DEFAULT_USER_NICK = "";

    public static final String DEFAULT_USER_FACEURL = "";

    /**
     * The numeric defaults are boxed Integers to match the nullable Integer fields.
     */
    public static final Integer DEFAULT_MSG_SEQ = 0;

    public static final String DEFAULT_MSG_CONTENT = "";

    public static final String DEFAULT_MSG_COLOR = "";

    public static final MsgType DEFAULT_MSG_TYPE = MsgType.kMsgTypeBase;

    /**
     * 时间戳
     */
    public static final Integer DEFAULT_MSG_TIMESTAMP = 0;

    /**
     * 底版内容
     */
    public static final String DEFAULT_BASEPLATE_START = "";

    public static final String DEFAULT_BASEPLATE_END = "";

    /**
     * 热词id
     */
    public static final String DEFAULT_HOTWORD_ID = "";

    /**
     * 房间id
     */
    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            tag = 1
    )
    public final String roomid;

    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            tag = 2
    )
    public final String openid;

    /**
     * 昵称
     */
    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            tag = 3
    )
    public final String user_nick;

    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            tag = 4
    )
    public final String user_faceurl;

    /**
     * 序列号
     */
    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#UINT32",
            tag = 5
    )
    public final Integer msg_seq;

    /**
     * 聊天内容
     */
    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            tag = 6
    )
    public final String msg_content;

    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            tag = 7
    )
    public final String msg_color;

    /**
     * The adapter reference uses the binary name with '$', because MsgType is nested inside this
     * class.
     */
    @WireField(
            adapter = "com.tencent.protocol.tmes.broadcast.RoomchatMsg.RoomchatMsg$MsgType#ADAPTER",
            tag = 8
    )
    public final MsgType msg_type;

    /**
     * Like msg_seq, this field is encoded as UINT32 but held in a signed Integer. A wire value
     * above Integer.MAX_VALUE therefore reads back as a negative number.
     */
    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#UINT32",
            tag = 9
    )
    public final Integer msg_timestamp;

    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            tag = 10
    )
    public final String baseplate_start;

    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            tag = 11
    )
    public final String baseplate_end;

    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            tag = 12
    )
    public final String hotword_id;

    /**
     * Convenience constructor for messages built in code: the unknown-field bytes start as
     * ByteString.EMPTY.
     */
    public RoomchatMsg(String roomid, String openid, String user_nick, String user_faceurl, Integer msg_seq, String msg_content, String msg_color, MsgType msg_type, Integer msg_timestamp, String baseplate_start, String baseplate_end, String hotword_id) {
        this(roomid, openid, user_nick, user_faceurl, msg_seq, msg_content, msg_color, msg_type, msg_timestamp, baseplate_start, baseplate_end, hotword_id, ByteString.EMPTY);
    }

    /**
     * Stores every argument as given, with no null checks or validation. Any field may be null,
     * and a null field is simply left out when the message is encoded.
     */
    public RoomchatMsg(String roomid, String openid, String user_nick, String user_faceurl, Integer msg_seq, String msg_content, String msg_color, MsgType msg_type, Integer msg_timestamp, String baseplate_start, String baseplate_end, String hotword_id, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.roomid = roomid;
        this.openid = openid;
        this.user_nick = user_nick;
        this.user_faceurl = user_faceurl;
        this.msg_seq = msg_seq;
        this.msg_content = msg_content;
        this.msg_color = msg_color;
        this.msg_type = msg_type;
        this.msg_timestamp = msg_timestamp;
        this.baseplate_start = baseplate_start;
        this.baseplate_end = baseplate_end;
        this.hotword_id = hotword_id;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.roomid = roomid;
        builder.openid = openid;
        builder.user_nick = user_nick;
        builder.user_faceurl = user_faceurl;
        builder.msg_seq = msg_seq;
        builder.msg_content = msg_content;
        builder.msg_color = msg_color;
        builder.msg_type = msg_type;
        builder.msg_timestamp = msg_timestamp;
        builder.baseplate_start = baseplate_start;
        builder.baseplate_end = baseplate_end;
        builder.hotword_id = hotword_id;
        // Copying the unknown fields keeps tags this class cannot read, so a modified copy still
        // re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RoomchatMsg)) return false;
        RoomchatMsg o = (RoomchatMsg) other;
        // Unknown fields take part in equality. Two messages with identical known fields but
        // different retained unknown bytes compare as not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(roomid, o.roomid)
                && Internal.equals(openid, o.openid)
                && Internal.equals(user_nick, o.user_nick)
                && Internal.equals(user_faceurl, o.user_faceurl)
                && Internal.equals(msg_seq, o.msg_seq)
                && Internal.equals(msg_content, o.msg_content)
                && Internal.equals(msg_color, o.msg_color)
                && Internal.equals(msg_type, o.msg_type)
                && Internal.equals(msg_timestamp, o.msg_timestamp)
                && Internal.equals(baseplate_start, o.baseplate_start)
                && Internal.equals(baseplate_end, o.baseplate_end)
                && Internal.equals(hotword_id, o.hotword_id);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, with 0 as the "not computed"
        // marker, so a genuine 0 hash is recomputed each time. Each step multiplies the running
        // result by 37 and adds the next field's hash, with 0 standing in for null.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (openid != null ? openid.hashCode() : 0);
            result = result * 37 + (user_nick != null ? user_nick.hashCode() : 0);
            result = result * 37 + (user_faceurl != null ? user_faceurl.hashCode() : 0);
            result = result * 37 + (msg_seq != null ? msg_seq.hashCode() : 0);
            result = result * 37 + (msg_content != null ? msg_content.hashCode() : 0);
            result = result * 37 + (msg_color != null ? msg_color.hashCode() : 0);
            result = result * 37 + (msg_type != null ? msg_type.hashCode() : 0);
            result = result * 37 + (msg_timestamp != null ? msg_timestamp.hashCode() : 0);
            result = result * 37 + (baseplate_start != null ? baseplate_start.hashCode() : 0);
            result = result * 37 + (baseplate_end != null ? baseplate_end.hashCode() : 0);
            result = result * 37 + (hotword_id != null ? hotword_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (roomid != null) builder.append(", roomid=").append(roomid);
        if (openid != null) builder.append(", openid=").append(openid);
        if (user_nick != null) builder.append(", user_nick=").append(user_nick);
        if (user_faceurl != null) builder.append(", user_faceurl=").append(user_faceurl);
        if (msg_seq != null) builder.append(", msg_seq=").append(msg_seq);
        if (msg_content != null) builder.append(", msg_content=").append(msg_content);
        if (msg_color != null) builder.append(", msg_color=").append(msg_color);
        if (msg_type != null) builder.append(", msg_type=").append(msg_type);
        if (msg_timestamp != null) builder.append(", msg_timestamp=").append(msg_timestamp);
        if (baseplate_start != null) builder.append(", baseplate_start=").append(baseplate_start);
        if (baseplate_end != null) builder.append(", baseplate_end=").append(baseplate_end);
        if (hotword_id != null) builder.append(", hotword_id=").append(hotword_id);
        // The leading ", " of the first present field is swapped for "RoomchatMsg{". For example
        // roomid "r" and msg_seq 3 give "RoomchatMsg{roomid=r, msg_seq=3}". With every field null
        // the result is "RoomchatMsg{}".
        return builder.replace(0, 2, "RoomchatMsg{").append('}').toString();
    }

    /**
     * Wire numbers for the msg_type field; getValue() is the number written on the wire.
     */
    public enum MsgType implements WireEnum {
        kMsgTypeBase(0),

        kMsgTypeNormaL(1),

        kMsgTypeHotWord(2);

        /**
         * The adapter encodes a constant through getValue() and decodes through fromValue(). A
         * number that fromValue maps to null raises the EnumConstantNotFoundException that decode
         * catches.
         */
        public static final ProtoAdapter<MsgType> ADAPTER = ProtoAdapter.newEnumAdapter(MsgType.class);

        private final int value;

        MsgType(int value) {
            this.value = value;
        }

        /**
         * Return the constant for {@code value} or null.
         */
        public static MsgType fromValue(int value) {
            // Only 0, 1 and 2 have constants; any other number, including negatives, yields null.
            switch (value) {
                case 0: return kMsgTypeBase;
                case 1: return kMsgTypeNormaL;
                case 2: return kMsgTypeHotWord;
                default: return null;
            }
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    /**
     * The public fields and fluent setters accept any value, including null, and do no checking.
     * build() may be called at any point and can be called more than once.
     */
    public static final class Builder extends Message.Builder<RoomchatMsg, Builder> {
        public String roomid;

        public String openid;

        /**
         * 昵称
         */
        public String user_nick;

        public String user_faceurl;

        /**
         * 序列号
         */
        public Integer msg_seq;

        /**
         * 聊天内容
         */
        public String msg_content;

        public String msg_color;

        public MsgType msg_type;

        /**
         * 时间戳
         */
        public Integer msg_timestamp;

        /**
         * 底版内容
         */
        public String baseplate_start;

        public String baseplate_end;

        /**
         * 热词id
         */
        public String hotword_id;

        public Builder() {
        }

        /**
         * 房间id
         */
        public Builder roomid(String roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder openid(String openid) {
            this.openid = openid;
            return this;
        }

        /**
         * 昵称
         */
        public Builder user_nick(String user_nick) {
            this.user_nick = user_nick;
            return this;
        }

        public Builder user_faceurl(String user_faceurl) {
            this.user_faceurl = user_faceurl;
            return this;
        }

        /**
         * 序列号
         */
        public Builder msg_seq(Integer msg_seq) {
            this.msg_seq = msg_seq;
            return this;
        }

        /**
         * 聊天内容
         */
        public Builder msg_content(String msg_content) {
            this.msg_content = msg_content;
            return this;
        }

        public Builder msg_color(String msg_color) {
            this.msg_color = msg_color;
            return this;
        }

        public Builder msg_type(MsgType msg_type) {
            this.msg_type = msg_type;
            return this;
        }

        /**
         * 时间戳
         */
        public Builder msg_timestamp(Integer msg_timestamp) {
            this.msg_timestamp = msg_timestamp;
            return this;
        }

        /**
         * 底版内容
         */
        public Builder baseplate_start(String baseplate_start) {
            this.baseplate_start = baseplate_start;
            return this;
        }

        public Builder baseplate_end(String baseplate_end) {
            this.baseplate_end = baseplate_end;
            return this;
        }

        /**
         * 热词id
         */
        public Builder hotword_id(String hotword_id) {
            this.hotword_id = hotword_id;
            return this;
        }

        @Override
        public RoomchatMsg build() {
            // Each build() creates a new immutable message from the current field values and the
            // unknown fields collected so far.
            return new RoomchatMsg(roomid, openid, user_nick, user_faceurl, msg_seq, msg_content, msg_color, msg_type, msg_timestamp, baseplate_start, baseplate_end, hotword_id, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RoomchatMsg extends ProtoAdapter<RoomchatMsg> {
        ProtoAdapter_RoomchatMsg() {
            // LENGTH_DELIMITED means that when this message is nested in another, it is written as
            // a length-prefixed byte block.
            super(FieldEncoding.LENGTH_DELIMITED, RoomchatMsg.class);
        }

        @Override
        public int encodedSize(RoomchatMsg value) {
            // Has to match encode() exactly. It sums a tagged size for each non-null field,
            // skipping nulls just as encode does, plus the raw size of the unknown bytes.
            return (value.roomid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.roomid) : 0)
                    + (value.openid != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.openid) : 0)
                    + (value.user_nick != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.user_nick) : 0)
                    + (value.user_faceurl != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.user_faceurl) : 0)
                    + (value.msg_seq != null ? ProtoAdapter.UINT32.encodedSizeWithTag(5, value.msg_seq) : 0)
                    + (value.msg_content != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.msg_content) : 0)
                    + (value.msg_color != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.msg_color) : 0)
                    + (value.msg_type != null ? MsgType.ADAPTER.encodedSizeWithTag(8, value.msg_type) : 0)
                    + (value.msg_timestamp != null ? ProtoAdapter.UINT32.encodedSizeWithTag(9, value.msg_timestamp) : 0)
                    + (value.baseplate_start != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, value.baseplate_start) : 0)
                    + (value.baseplate_end != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, value.baseplate_end) : 0)
                    + (value.hotword_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(12, value.hotword_id) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RoomchatMsg value) throws IOException {
            // Fields are written in ascending tag order, and only when non-null. An empty string
            // is still written, because only null is skipped.
            if (value.roomid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.roomid);
            if (value.openid != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.openid);
            if (value.user_nick != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.user_nick);
            if (value.user_faceurl != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.user_faceurl);
            if (value.msg_seq != null) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.msg_seq);
            if (value.msg_content != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.msg_content);
            if (value.msg_color != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.msg_color);
            if (value.msg_type != null) MsgType.ADAPTER.encodeWithTag(writer, 8, value.msg_type);
            if (value.msg_timestamp != null) ProtoAdapter.UINT32.encodeWithTag(writer, 9, value.msg_timestamp);
            if (value.baseplate_start != null) ProtoAdapter.STRING.encodeWithTag(writer, 10, value.baseplate_start);
            if (value.baseplate_end != null) ProtoAdapter.STRING.encodeWithTag(writer, 11, value.baseplate_end);
            if (value.hotword_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 12, value.hotword_id);
            // The retained unknown bytes go last, copied verbatim from what decode captured.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RoomchatMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token marks this message's bounds in the stream; endMessage(token) must be
            // paired with it once the loop ends.
            long token = reader.beginMessage();
            // Tags may arrive in any order. If a tag appears twice, the later value overwrites the
            // earlier one in the Builder.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.roomid(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.openid(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.user_nick(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.user_faceurl(ProtoAdapter.STRING.decode(reader)); break;
                    // The UINT32 varint is decoded into an int, so large unsigned values become
                    // negative Integers.
                    case 5: builder.msg_seq(ProtoAdapter.UINT32.decode(reader)); break;
                    case 6: builder.msg_content(ProtoAdapter.STRING.decode(reader)); break;
                    case 7: builder.msg_color(ProtoAdapter.STRING.decode(reader)); break;
                    case 8: {
                        try {
                            builder.msg_type(MsgType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An unrecognised msg_type number, for example 7, leaves msg_type
                            // null. The 7 is stored as a VARINT unknown field under tag 8, so
                            // encode writes it back unchanged.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 9: builder.msg_timestamp(ProtoAdapter.UINT32.decode(reader)); break;
                    case 10: builder.baseplate_start(ProtoAdapter.STRING.decode(reader)); break;
                    case 11: builder.baseplate_end(ProtoAdapter.STRING.decode(reader)); break;
                    case 12: builder.hotword_id(ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        // For any other tag, the wire type is peeked and the raw value read with
                        // the matching adapter. It is then kept as an unknown field rather than
                        // discarded.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public RoomchatMsg redact(RoomchatMsg value) {
            Builder builder = value.newBuilder();
            // Redaction only strips the unknown fields; all twelve known fields, including the
            // nickname and face URL, are kept unchanged.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
