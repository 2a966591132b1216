/*
 * Maps a boolean to one byte and back through a bit mask. True encodes as the mask itself and
 * false as its bitwise complement. Decoding gives true when any mask bit is set in the value read
 * by Helper.OpaqueToInt.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class BooleanConverter implements BodyConverter<Boolean> {
  private static final byte DEFAULT_MASK = 0x01;

  final protected byte _mask;


  private static BooleanConverter _instance;

  static public BooleanConverter instance () {
    if (_instance == null) {
      _instance = new BooleanConverter(DEFAULT_MASK);
    }
    return _instance;
  }

  public BooleanConverter (byte mask) {
    this._mask = mask;
  }

  @Override
  public Boolean decode(byte[] byteBuffer) {
    return _decode(Helper.OpaqueToInt(byteBuffer), this._mask);
  }

  @Override
  public byte[] encode(Boolean objectValue) throws Exception {
    return new byte[]{_encode(objectValue, _mask)};
  }

  static public boolean _decode(int value, int mask) {
    return (value & mask) != 0;
  }

  static public byte _encode(boolean value, byte mask) {
    if (!value) {
      // Example with the default mask 0x01: false gives 0xFE, and decoding 0xFE gives 0xFE & 0x01
      // = 0, so false round-trips.
      return (byte)(~mask);
    } else {
      return (byte)(mask);
    }
  }

}
