/*
 * Converts message bodies to and from Integer values through one lazily created shared instance.
 * Decoding hands the bytes to Helper.OpaqueToInt, and encoding asks Helper.IntToOpaque for four
 * bytes.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class SignedIntegerConverter implements BodyConverter<Integer> {

  private static SignedIntegerConverter _instance;

  public static SignedIntegerConverter instance() {
    // Built on the first call; every later call returns the same object.
    if (_instance == null) {
      _instance = new SignedIntegerConverter();
    }
    return _instance;
  }

  @Override
  public Integer decode(byte[] bytes) {
    // A missing body decodes to 0 rather than null, so callers can unbox the result without a null
    // check.
    if (bytes == null) {
      return 0;
    }
    return Helper.OpaqueToInt(bytes);
  }

  @Override
  public byte[] encode(Integer integer) throws Exception {
    // Four big-endian bytes, the inverse of decode.
    return Helper.IntToOpaque(integer, 4);
  }
}
