/*
 * Converts message bodies to and from String through one lazily created shared instance, using the
 * platform default charset that both new String(byte[]) and getBytes() rely on.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class StringConverter implements BodyConverter<String> {
  private static StringConverter _instance;

  @Override
  public String decode(byte[] result) {
    // Null input decodes to an empty string, and encode mirrors this by turning null into an empty
    // array.
    if (result != null) {
      return new String(result);
    } else {
      return "";
    }
  }

  @Override
  public byte[] encode(String in) throws Exception {
    if (in == null) {
      return new byte[0];
    }
    return in.getBytes();
  }

  public static StringConverter instance() {
    if (_instance == null) {
      _instance = new StringConverter();
    }
    return _instance;
  }

}
