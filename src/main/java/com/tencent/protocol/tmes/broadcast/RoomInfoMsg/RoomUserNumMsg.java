/*
 * An immutable protocol buffer message carrying a room id, an online user count and an update
 * timestamp, with a Builder and a private adapter for the wire form. Decoding fills a Builder tag
 * by tag and then calls build. Encoding writes tags 1 to 3 in order, followed by any unknown bytes
 * kept from decoding. The count and the timestamp use unsigned wire encodings but are held in
 * signed Java types.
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

public final class RoomUserNumMsg extends Message<RoomUserNumMsg, RoomUserNumMsg.Builder> {
  public static final ProtoAdapter<RoomUserNumMsg> ADAPTER = new ProtoAdapter_RoomUserNumMsg();

  private static final long serialVersionUID = 0L;

  /**
   * Default values for the fields. Neither the constructors nor decode substitute them, so a field
   * absent from the input stays null.
   */
  public static final String DEFAULT_ROOMID = "";

  public static final Integer DEFAULT_ONLINE_NUM = 0;

  public static final Long DEFAULT_UPDATE_TIMESTAMP = 0L;

  @WireField(
      adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
      tag = 1
  )
  public final String roomid;

  /**
   * UINT32 held in an Integer: a wire value of 4294967295 decodes to -1, and a negative Integer is
   * written as its unsigned 32-bit pattern.
   */
  @WireField(
      adapter = "com.squareup.wire_tmes.ProtoAdapter#UINT32",
      tag = 2
  )
  public final Integer online_num;

  /**
   * UINT64 held in a Long: wire values above Long.MAX_VALUE appear negative under signed
   * comparison.
   */
  @WireField(
      adapter = "com.squareup.wire_tmes.ProtoAdapter#UINT64",
      tag = 3
  )
  public final Long update_timestamp;

  public RoomUserNumMsg(String roomid, Integer online_num, Long update_timestamp) {
    // Delegates with ByteString.EMPTY, so a directly built instance has no unknown fields.
    this(roomid, online_num, update_timestamp, ByteString.EMPTY);
  }

  public RoomUserNumMsg(String roomid, Integer online_num, Long update_timestamp,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.roomid = roomid;
    this.online_num = online_num;
    this.update_timestamp = update_timestamp;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.roomid = roomid;
    builder.online_num = online_num;
    builder.update_timestamp = update_timestamp;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RoomUserNumMsg)) return false;
    RoomUserNumMsg o = (RoomUserNumMsg) other;
    // Unknown fields are compared first and count toward equality, alongside the three declared
    // fields.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(roomid, o.roomid)
        && Internal.equals(online_num, o.online_num)
        && Internal.equals(update_timestamp, o.update_timestamp);
  }

  @Override
  public int hashCode() {
    // Cached in the superclass field, where 0 means "not computed"; a result of 0 is just
    // recomputed on later calls.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
      result = result * 37 + (online_num != null ? online_num.hashCode() : 0);
      result = result * 37 + (update_timestamp != null ? update_timestamp.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (roomid != null) builder.append(", roomid=").append(roomid);
    if (online_num != null) builder.append(", online_num=").append(online_num);
    if (update_timestamp != null) builder.append(", update_timestamp=").append(update_timestamp);
    // With online_num 5 and update_timestamp 100, this gives "RoomUserNumMsg{online_num=5,
    // update_timestamp=100}". With no fields set, it gives "RoomUserNumMsg{}".
    return builder.replace(0, 2, "RoomUserNumMsg{").append('}').toString();
  }

  /**
   * A mutable builder used by decode and newBuilder. Setters validate nothing and return this for
   * chaining.
   */
  public static final class Builder extends Message.Builder<RoomUserNumMsg, Builder> {
    public String roomid;

    public Integer online_num;

    public Long update_timestamp;

    public Builder() {
    }

    public Builder roomid(String roomid) {
      this.roomid = roomid;
      return this;
    }

    public Builder online_num(Integer online_num) {
      this.online_num = online_num;
      return this;
    }

    public Builder update_timestamp(Long update_timestamp) {
      this.update_timestamp = update_timestamp;
      return this;
    }

    @Override
    public RoomUserNumMsg build() {
      return new RoomUserNumMsg(roomid, online_num, update_timestamp, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RoomUserNumMsg extends ProtoAdapter<RoomUserNumMsg> {
    ProtoAdapter_RoomUserNumMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, RoomUserNumMsg.class);
    }

    @Override
    public int encodedSize(RoomUserNumMsg value) {
      // Must match encode byte for byte. For example, online_num 5 costs 1 key byte plus 1 varint
      // byte, 2 in all, and unknown bytes add their stored size.
      return (value.roomid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.roomid) : 0)
          + (value.online_num != null ? ProtoAdapter.UINT32.encodedSizeWithTag(2, value.online_num) : 0)
          + (value.update_timestamp != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.update_timestamp) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RoomUserNumMsg value) throws IOException {
      if (value.roomid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.roomid);
      if (value.online_num != null) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.online_num);
      if (value.update_timestamp != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.update_timestamp);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RoomUserNumMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // A repeated tag overwrites the earlier value, so the last one wins. Tags other than 1 to 3
      // are read with the raw adapter for their encoding and kept as unknown fields.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.roomid(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.online_num(ProtoAdapter.UINT32.decode(reader)); break;
          case 3: builder.update_timestamp(ProtoAdapter.UINT64.decode(reader)); break;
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
    public RoomUserNumMsg redact(RoomUserNumMsg value) {
      // With no nested messages to redact, this only drops unknown fields; all three declared
      // fields are copied unchanged.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
