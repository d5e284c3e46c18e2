/*
 * An immutable protocol buffer message describing a room: its id, type, video info, multilingual
 * title and cover, update time and member count. It comes with a Builder and a private
 * ProtoAdapter for the wire form. Decoding fills a Builder tag by tag and then calls build, while
 * newBuilder copies an instance back into a Builder for edits. Unrecognized tags and unrecognized
 * room type numbers are kept as unknown fields, so re-encoding a decoded message writes them back
 * out. Absent fields are null; encode, encodedSize, hashCode and toString skip them or count them
 * as zero.
 */
package com.tencent.protocol.tmes.broadcast.RoomInfoMsg;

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

import okio_tmes.ByteString;

public final class RoomInfoMsg extends Message<RoomInfoMsg, RoomInfoMsg.Builder> {
  /**
   * One shared adapter, passed to the superclass by every constructor, so every instance is
   * encoded and decoded through ProtoAdapter_RoomInfoMsg.
   */
  public static final ProtoAdapter<RoomInfoMsg> ADAPTER = new ProtoAdapter_RoomInfoMsg();

  private static final long serialVersionUID = 0L;

  /**
   * Default values for the scalar fields. Nothing in this file substitutes them, so a field
   * missing from the input stays null rather than taking these values.
   */
  public static final String DEFAULT_ROOMID = "";

  public static final RoomTypes DEFAULT_ROOM_TYPE = RoomTypes.kRoomTypeBase;

  public static final Integer DEFAULT_UPDATE_TIMESTAMP = 0;

  public static final Integer DEFAULT_MEMBER_CNT = 0;

  /**
   *  房间id
   */
  @WireField(
      adapter = "com.squareup.wire_tmes.ProtoAdapter#STRING",
      tag = 1
  )
  public final String roomid;

  /**
   *  房间类型
   */
  @WireField(
      adapter = "com.tencent.protocol.tmes.broadcast.RoomInfoMsg.RoomInfoMsg$RoomTypes#ADAPTER",
      tag = 2
  )
  public final RoomTypes room_type;

  /**
   *  视频信息
   */
  @WireField(
      adapter = "com.tencent.protocol.tmes.broadcast.RoomInfoMsg.VidInfo#ADAPTER",
      tag = 3
  )
  public final VidInfo vid_info;

  /**
   *  房间标题
   */
  @WireField(
      adapter = "com.tencent.protocol.tmes.CommonSchema.MultiLang#ADAPTER",
      tag = 4
  )
  public final MultiLang room_title;

  /**
   *  封面
   */
  @WireField(
      adapter = "com.tencent.protocol.tmes.CommonSchema.MultiLang#ADAPTER",
      tag = 5
  )
  public final MultiLang image_url;

  /**
   *  上次更新时间
   */
  @WireField(
      adapter = "com.squareup.wire_tmes.ProtoAdapter#INT32",
      tag = 6
  )
  public final Integer update_timestamp;

  /**
   *  成员数量
   */
  @WireField(
      adapter = "com.squareup.wire_tmes.ProtoAdapter#INT32",
      tag = 7
  )
  public final Integer member_cnt;

  public RoomInfoMsg(String roomid, RoomTypes room_type, VidInfo vid_info, MultiLang room_title,
      MultiLang image_url, Integer update_timestamp, Integer member_cnt) {
    // Delegates with ByteString.EMPTY, so an instance built directly carries no unknown fields and
    // encodes only the seven declared tags.
    this(roomid, room_type, vid_info, room_title, image_url, update_timestamp, member_cnt, ByteString.EMPTY);
  }

  public RoomInfoMsg(String roomid, RoomTypes room_type, VidInfo vid_info, MultiLang room_title,
      MultiLang image_url, Integer update_timestamp, Integer member_cnt, ByteString unknownFields) {
    // The superclass keeps the adapter and the unknown bytes. The final field assignments below
    // never change after construction, which is what lets hashCode cache its result.
    super(ADAPTER, unknownFields);
    this.roomid = roomid;
    this.room_type = room_type;
    this.vid_info = vid_info;
    this.room_title = room_title;
    this.image_url = image_url;
    this.update_timestamp = update_timestamp;
    this.member_cnt = member_cnt;
  }

  @Override
  public Builder newBuilder() {
    // Copies every field and the unknown bytes into a fresh Builder. Edits made through it produce
    // a new message from build and leave this instance as it was.
    Builder builder = new Builder();
    builder.roomid = roomid;
    builder.room_type = room_type;
    builder.vid_info = vid_info;
    builder.room_title = room_title;
    builder.image_url = image_url;
    builder.update_timestamp = update_timestamp;
    builder.member_cnt = member_cnt;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RoomInfoMsg)) return false;
    RoomInfoMsg o = (RoomInfoMsg) other;
    // Unknown fields take part in equality, so two rooms with identical known fields differ if one
    // of them was decoded with an extra tag.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(roomid, o.roomid)
        && Internal.equals(room_type, o.room_type)
        && Internal.equals(vid_info, o.vid_info)
        && Internal.equals(room_title, o.room_title)
        && Internal.equals(image_url, o.image_url)
        && Internal.equals(update_timestamp, o.update_timestamp)
        && Internal.equals(member_cnt, o.member_cnt);
  }

  @Override
  public int hashCode() {
    // hashCode is a superclass cache where 0 means "not yet computed". A field set that happens to
    // hash to 0 is simply recomputed on each call, giving the same value.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the next field's hash (0 for null), so position
      // matters: swapping the room_title and image_url values generally changes the result.
      result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
      result = result * 37 + (room_type != null ? room_type.hashCode() : 0);
      result = result * 37 + (vid_info != null ? vid_info.hashCode() : 0);
      result = result * 37 + (room_title != null ? room_title.hashCode() : 0);
      result = result * 37 + (image_url != null ? image_url.hashCode() : 0);
      result = result * 37 + (update_timestamp != null ? update_timestamp.hashCode() : 0);
      result = result * 37 + (member_cnt != null ? member_cnt.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every present field gets a leading ", ". The replace below swaps the first two characters
    // for the class name.
    if (roomid != null) builder.append(", roomid=").append(roomid);
    if (room_type != null) builder.append(", room_type=").append(room_type);
    if (vid_info != null) builder.append(", vid_info=").append(vid_info);
    if (room_title != null) builder.append(", room_title=").append(room_title);
    if (image_url != null) builder.append(", image_url=").append(image_url);
    if (update_timestamp != null) builder.append(", update_timestamp=").append(update_timestamp);
    if (member_cnt != null) builder.append(", member_cnt=").append(member_cnt);
    // With only roomid "r1" set, the buffer ", roomid=r1" becomes "RoomInfoMsg{roomid=r1}". With
    // nothing set, replace on the empty buffer yields "RoomInfoMsg{}".
    return builder.replace(0, 2, "RoomInfoMsg{").append('}').toString();
  }

  /**
   * A mutable builder whose public fields are written directly by decode, newBuilder and redact.
   * Setters return this for chaining and validate nothing, so null values pass straight through to
   * build.
   */
  public static final class Builder extends Message.Builder<RoomInfoMsg, Builder> {
    public String roomid;

    public RoomTypes room_type;

    public VidInfo vid_info;

    public MultiLang room_title;

    public MultiLang image_url;

    public Integer update_timestamp;

    public Integer member_cnt;

    public Builder() {
    }

    /**
     *  房间id
     */
    public Builder roomid(String roomid) {
      this.roomid = roomid;
      return this;
    }

    /**
     *  房间类型
     */
    public Builder room_type(RoomTypes room_type) {
      this.room_type = room_type;
      return this;
    }

    /**
     *  视频信息
     */
    public Builder vid_info(VidInfo vid_info) {
      this.vid_info = vid_info;
      return this;
    }

    /**
     *  房间标题
     */
    public Builder room_title(MultiLang room_title) {
      this.room_title = room_title;
      return this;
    }

    /**
     *  封面
     */
    public Builder image_url(MultiLang image_url) {
      this.image_url = image_url;
      return this;
    }

    /**
     *  上次更新时间
     */
    public Builder update_timestamp(Integer update_timestamp) {
      this.update_timestamp = update_timestamp;
      return this;
    }

    /**
     *  成员数量
     */
    public Builder member_cnt(Integer member_cnt) {
      this.member_cnt = member_cnt;
      return this;
    }

    @Override
    public RoomInfoMsg build() {
      // buildUnknownFields gathers the unknown fields added during decode or copied in by
      // newBuilder, and attaches them to the new message.
      return new RoomInfoMsg(roomid, room_type, vid_info, room_title, image_url, update_timestamp, member_cnt, super.buildUnknownFields());
    }
  }

  /**
   * Room kinds paired with the numbers sent on the wire; getValue gives the number written when
   * encoding.
   */
  public enum RoomTypes implements WireEnum {
    kRoomTypeBase(0),

    kRoomTypeLive(1),

    kRoomTypeReplay(2),

    kRoomTypeImage(3),

    kRoomTypeVod(4);

    public static final ProtoAdapter<RoomTypes> ADAPTER = ProtoAdapter.newEnumAdapter(RoomTypes.class);

    private final int value;

    private RoomTypes(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }

    /**
     * Maps a wire number back to a constant and returns null for anything outside 0 to 4. Decode
     * below handles such numbers through the adapter's EnumConstantNotFoundException rather than
     * storing null.
     */
    public static RoomTypes fromValue(int value) {
      switch (value) {
        case 0: return kRoomTypeBase;
        case 1: return kRoomTypeLive;
        case 2: return kRoomTypeReplay;
        case 3: return kRoomTypeImage;
        case 4: return kRoomTypeVod;
        default: return null;
      }
    }
  }

  private static final class ProtoAdapter_RoomInfoMsg extends ProtoAdapter<RoomInfoMsg> {
    ProtoAdapter_RoomInfoMsg() {
      // LENGTH_DELIMITED means that when a RoomInfoMsg is embedded in another message, its bytes
      // are written with a length prefix.
      super(FieldEncoding.LENGTH_DELIMITED, RoomInfoMsg.class);
    }

    @Override
    public int encodedSize(RoomInfoMsg value) {
      // This sum must equal exactly what encode writes. Each present field adds its key plus its
      // value: for example, roomid "abc" costs 1 key byte, 1 length byte and 3 bytes, 5 in all.
      // Unknown bytes are counted as stored.
      return (value.roomid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.roomid) : 0)
          + (value.room_type != null ? RoomTypes.ADAPTER.encodedSizeWithTag(2, value.room_type) : 0)
          + (value.vid_info != null ? VidInfo.ADAPTER.encodedSizeWithTag(3, value.vid_info) : 0)
          + (value.room_title != null ? MultiLang.ADAPTER.encodedSizeWithTag(4, value.room_title) : 0)
          + (value.image_url != null ? MultiLang.ADAPTER.encodedSizeWithTag(5, value.image_url) : 0)
          + (value.update_timestamp != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.update_timestamp) : 0)
          + (value.member_cnt != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.member_cnt) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RoomInfoMsg value) throws IOException {
      // Fields are written in tag order 1 to 7, skipping nulls, and the unknown bytes are appended
      // afterward unchanged.
      if (value.roomid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.roomid);
      if (value.room_type != null) RoomTypes.ADAPTER.encodeWithTag(writer, 2, value.room_type);
      if (value.vid_info != null) VidInfo.ADAPTER.encodeWithTag(writer, 3, value.vid_info);
      if (value.room_title != null) MultiLang.ADAPTER.encodeWithTag(writer, 4, value.room_title);
      if (value.image_url != null) MultiLang.ADAPTER.encodeWithTag(writer, 5, value.image_url);
      if (value.update_timestamp != null) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.update_timestamp);
      if (value.member_cnt != null) ProtoAdapter.INT32.encodeWithTag(writer, 7, value.member_cnt);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RoomInfoMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket this message's bytes; nextTag returns -1 once that
      // region ends.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag appears more than once, each setter call overwrites the earlier value, so the
          // last one read wins and nested messages are replaced, not merged.
          case 1: builder.roomid(ProtoAdapter.STRING.decode(reader)); break;
          // A room type number with no matching constant, such as 9, is kept as unknown varint
          // field 2 instead of failing. room_type then stays null, and encode writes the 9 back
          // out from the unknown bytes.
          case 2: {
            try {
              builder.room_type(RoomTypes.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: builder.vid_info(VidInfo.ADAPTER.decode(reader)); break;
          case 4: builder.room_title(MultiLang.ADAPTER.decode(reader)); break;
          case 5: builder.image_url(MultiLang.ADAPTER.decode(reader)); break;
          case 6: builder.update_timestamp(ProtoAdapter.INT32.decode(reader)); break;
          case 7: builder.member_cnt(ProtoAdapter.INT32.decode(reader)); break;
          // Any tag other than 1 to 7 is read with the raw adapter for its wire encoding and kept,
          // so fields this class does not declare survive a decode followed by an encode.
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
    public RoomInfoMsg redact(RoomInfoMsg value) {
      Builder builder = value.newBuilder();
      if (builder.vid_info != null) builder.vid_info = VidInfo.ADAPTER.redact(builder.vid_info);
      if (builder.room_title != null) builder.room_title = MultiLang.ADAPTER.redact(builder.room_title);
      if (builder.image_url != null) builder.image_url = MultiLang.ADAPTER.redact(builder.image_url);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
