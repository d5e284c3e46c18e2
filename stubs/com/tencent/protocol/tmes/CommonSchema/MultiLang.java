// Stand-in for the TMES common protocol schema (outside code): the generated Wire message
// MultiLang, one text in several languages (a list of KV).
package com.tencent.protocol.tmes.CommonSchema;

import com.squareup.wire_tmes.FieldEncoding;
import com.squareup.wire_tmes.Message;
import com.squareup.wire_tmes.ProtoAdapter;
import com.squareup.wire_tmes.ProtoReader;
import com.squareup.wire_tmes.ProtoWriter;
import com.squareup.wire_tmes.WireField;
import com.squareup.wire_tmes.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio_tmes.ByteString;

public final class MultiLang extends Message<MultiLang, MultiLang.Builder> {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<MultiLang> ADAPTER = new ProtoAdapter_MultiLang();

    @WireField(
            tag = 1,
            adapter = "com.tencent.protocol.tmes.CommonSchema.KV#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<KV> Lang;

    public MultiLang(List<KV> Lang) {
        this(Lang, ByteString.EMPTY);
    }

    public MultiLang(List<KV> Lang, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.Lang = Internal.immutableCopyOf("Lang", Lang);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.Lang = Internal.copyOf("Lang", Lang);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MultiLang)) return false;
        MultiLang o = (MultiLang) other;
        return unknownFields().equals(o.unknownFields())
                && Lang.equals(o.Lang);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + Lang.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!Lang.isEmpty()) builder.append(", Lang=").append(Lang);
        return builder.replace(0, 2, "MultiLang{").append('}').toString();
    }

    private static final class ProtoAdapter_MultiLang extends ProtoAdapter<MultiLang> {
        ProtoAdapter_MultiLang() {
            super(FieldEncoding.LENGTH_DELIMITED, MultiLang.class);
        }

        @Override
        public int encodedSize(MultiLang value) {
            return KV.ADAPTER.asRepeated().encodedSizeWithTag(1, value.Lang)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, MultiLang value) throws IOException {
            KV.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.Lang);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public MultiLang decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.Lang.add(KV.ADAPTER.decode(reader)); break;
                    default: {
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
        public MultiLang redact(MultiLang value) {
            Builder builder = value.newBuilder();
            Internal.redactElements(builder.Lang, KV.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<MultiLang, Builder> {
        public List<KV> Lang;

        public Builder() {
            Lang = Internal.newMutableList();
        }

        public Builder Lang(List<KV> Lang) {
            Internal.checkElementsNotNull(Lang);
            this.Lang = Lang;
            return this;
        }

        @Override
        public MultiLang build() {
            return new MultiLang(Lang, super.buildUnknownFields());
        }
    }
}
