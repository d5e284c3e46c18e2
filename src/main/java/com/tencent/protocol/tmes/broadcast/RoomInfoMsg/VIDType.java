/*
 * Video id kinds with their wire numbers. fromValue maps 0 to 2 back to constants and returns null
 * for any other number, and ADAPTER reads and writes these values as enums.
 */
package com.tencent.protocol.tmes.broadcast.RoomInfoMsg;

import com.squareup.wire_tmes.ProtoAdapter;
import com.squareup.wire_tmes.WireEnum;

public enum VIDType implements WireEnum {
  kVIDTypeBase(0),

  kVIDTypeTXLive(1),

  kVIDTypeTXCloud(2);

  public static final ProtoAdapter<VIDType> ADAPTER = ProtoAdapter.newEnumAdapter(VIDType.class);

  private final int value;

  private VIDType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  public static VIDType fromValue(int value) {
    switch (value) {
      case 0: return kVIDTypeBase;
      case 1: return kVIDTypeTXLive;
      case 2: return kVIDTypeTXCloud;
      default: return null;
    }
  }
}
