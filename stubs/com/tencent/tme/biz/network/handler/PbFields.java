// Stand-in for Tencent's long-connection library (outside code): reads and writes the protobuf
// fields of the long connection's heads and bodies (by tag, through the Wire runtime).
package com.tencent.tme.biz.network.handler;

import com.squareup.wire_tmes.FieldEncoding;
import com.squareup.wire_tmes.ProtoAdapter;
import com.squareup.wire_tmes.ProtoReader;
import com.squareup.wire_tmes.ProtoWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio_tmes.Buffer;
import okio_tmes.ByteString;

public class PbFields {
    private final Map<Integer, List<Object>> fields = new HashMap<>();

    public static PbFields read(byte[] data) throws IOException {
        PbFields pb = new PbFields();
        ProtoReader reader = new ProtoReader(new Buffer().write(data == null ? new byte[0] : data));
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1; ) {
            FieldEncoding encoding = reader.peekFieldEncoding();
            Object value = encoding.rawProtoAdapter().decode(reader);
            pb.fields.computeIfAbsent(tag, k -> new ArrayList<>()).add(value);
        }
        reader.endMessage(token);
        return pb;
    }

    private Object last(int tag) {
        List<Object> list = fields.get(tag);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public boolean has(int tag) {
        return fields.containsKey(tag);
    }

    public int getInt(int tag, int def) {
        Object v = last(tag);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public String getString(int tag) {
        Object v = last(tag);
        return v instanceof ByteString ? ((ByteString) v).utf8() : "";
    }

    public byte[] getBytes(int tag) {
        Object v = last(tag);
        return v instanceof ByteString ? ((ByteString) v).toByteArray() : new byte[0];
    }

    public List<Integer> getInts(int tag) {
        List<Integer> out = new ArrayList<>();
        List<Object> list = fields.get(tag);
        if (list != null) {
            for (Object v : list) {
                if (v instanceof Number) out.add(((Number) v).intValue());
            }
        }
        return out;
    }

    /** Writes fields in the order they are added. */
    public static class Writer {
        private final Buffer buffer = new Buffer();
        private final ProtoWriter writer = new ProtoWriter(buffer);

        public Writer putInt(int tag, int value) throws IOException {
            ProtoAdapter.UINT32.encodeWithTag(writer, tag, value);
            return this;
        }

        public Writer putString(int tag, String value) throws IOException {
            if (value != null) ProtoAdapter.STRING.encodeWithTag(writer, tag, value);
            return this;
        }

        public Writer putBytes(int tag, byte[] value) throws IOException {
            if (value != null) ProtoAdapter.BYTES.encodeWithTag(writer, tag, ByteString.of(value));
            return this;
        }

        public byte[] build() {
            return buffer.readByteArray();
        }
    }
}
