/*
 * Turns a message body into a version string by passing its bytes to
 * Helper.ByteArrayToVersionString, behind one lazily created shared instance.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class StringVersionConverter implements BodyConverter<String> {
  private static StringVersionConverter _instance;

  @Override
  public String decode(byte[] result) {
    // How null or short input is handled depends entirely on Helper.ByteArrayToVersionString.
    return Helper.ByteArrayToVersionString(result);
  }

  @Override
  public byte[] encode(String s) throws Exception {
    throw new Error("Not implemented yet");
  }

  /**
   * Built on the first call and reused afterwards.
   */
  public static StringVersionConverter instance() {
    if (_instance == null) {
      _instance = new StringVersionConverter();
    }
    return _instance;
  }
}
