/*
 * Immutable protocol buffer message with a string vid on tag 1 and a VIDType vid_type on tag 2,
 * plus any fields it does not recognize. A Builder gathers values and build() freezes them into a
 * VidInfo. newBuilder() copies an instance back into a Builder so it can be edited. The nested
 * adapter encodes by writing only the non-null fields, followed by the retained unknown bytes. It
 * decodes by looping over tags into a Builder, so a field missing on the wire comes back as null
 * rather than as its DEFAULT_ value.
 */
package com.tencent.protocol.tmes.broadcast.RoomInfoMsg;

import com.squareup.wire_tmes.FieldEncoding;
import com.squareup.wire_tmes.Message;
import com.squareup.wire_tmes.ProtoAdapter;
import com.squareup.wire_tmes.ProtoReader;
import com.squareup.wire_tmes.ProtoWriter;
import com.squareup.wire_tmes.WireField;
import com.squareup.wire_tmes.internal.Internal;

import java.io.IOException;

import okio_tmes.ByteString;

/**
 * VID相关信息
 */
public final class VidInfo extends Message<VidInfo, VidInfo.Builder> {
    public static final ProtoAdapter<VidInfo> ADAPTER = new ProtoAdapter_VidInfo();

    private static final long serialVersionUID = 0L;

    /**
     * Schema defaults that nothing in this class applies: the constructors store whatever they are
     * given, so an absent field stays null.
     */
    public static final String DEFAULT_VID = "";

    public static final VIDType DEFAULT_VID_TYPE = VIDType.kVIDTypeBase;

    /**
     * 播放VID
     */
    @WireField(
            adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
            tag = 1
    )
    public final String vid;

    @WireField(
            adapter = "com.tencent.protocol.tmes.broadcast.RoomInfoMsg.VIDType#ADAPTER",
            tag = 2
    )
    public final VIDType vid_type;

    public VidInfo(String vid, VIDType vid_type) {
        this(vid, vid_type, ByteString.EMPTY);
    }

    /**
     * The message keeps unknownFields so that tags this class cannot read survive a
     * decode-then-encode round trip.
     */
    public VidInfo(String vid, VIDType vid_type, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.vid = vid;
        this.vid_type = vid_type;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.vid = vid;
        builder.vid_type = vid_type;
        // Unknown fields are carried over as well, so a rebuilt copy still encodes to the same
        // bytes.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof VidInfo)) return false;
        VidInfo o = (VidInfo) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(vid, o.vid)
                && Internal.equals(vid_type, o.vid_type);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in the inherited hashCode field, with 0 meaning
        // "not yet computed". A message whose real hash is 0 is therefore recomputed on every
        // call, which is harmless because the fields are final.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (vid != null ? vid.hashCode() : 0);
            result = result * 37 + (vid_type != null ? vid_type.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (vid != null) builder.append(", vid=").append(vid);
        if (vid_type != null) builder.append(", vid_type=").append(vid_type);
        // Each present field adds a ", name=value" prefix, and the first two characters are
        // replaced by the type name. For example vid "a" alone gives ", vid=a", which becomes
        // "VidInfo{vid=a}". With both fields null the empty buffer yields "VidInfo{}".
        return builder.replace(0, 2, "VidInfo{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<VidInfo, Builder> {
        public String vid;

        public VIDType vid_type;

        public Builder() {
        }

        /**
         * 播放VID
         */
        public Builder vid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder vid_type(VIDType vid_type) {
            this.vid_type = vid_type;
            return this;
        }

        @Override
        public VidInfo build() {
            return new VidInfo(vid, vid_type, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_VidInfo extends ProtoAdapter<VidInfo> {
        ProtoAdapter_VidInfo() {
            super(FieldEncoding.LENGTH_DELIMITED, VidInfo.class);
        }

        @Override
        public int encodedSize(VidInfo value) {
            // Must stay in step with encode(): it adds a tagged size for each non-null field plus
            // the raw unknown bytes.
            return (value.vid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.vid) : 0)
                    + (value.vid_type != null ? VIDType.ADAPTER.encodedSizeWithTag(2, value.vid_type) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, VidInfo value) throws IOException {
            if (value.vid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.vid);
            if (value.vid_type != null) VIDType.ADAPTER.encodeWithTag(writer, 2, value.vid_type);
            // Unknown bytes are appended after the known fields exactly as they were captured
            // during decode.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public VidInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag() returns -1 at the end of this message's bounds. If a tag repeats, the
            // later setter call overwrites the earlier value.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.vid(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: {
                        try {
                            builder.vid_type(VIDType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An enum number VIDType cannot map is not dropped: it is kept as a
                            // VARINT unknown field under tag 2, so vid_type stays null but the
                            // value is re-emitted on encode.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Any unrecognized tag is read raw with the encoding the reader reports,
                        // so it can be written back unchanged.
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public VidInfo redact(VidInfo value) {
            Builder builder = value.newBuilder();
            // Only the unknown fields are removed; both known fields are kept as they are.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
