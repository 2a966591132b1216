/*
 * Converts between six bytes and colon-separated hex MAC text. Decode hex-encodes the bytes with
 * Helper, cuts the string into two-character groups and joins them with colons.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.core.util.StringHelper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class MacAddressConverter implements BodyConverter<String> {
  public static int EXPECTED_ARRAY_LENGTH = 6;

  @Override
  public String decode(byte[] inObjectValue) throws Exception {
    if (inObjectValue == null || inObjectValue.length != EXPECTED_ARRAY_LENGTH) {
      throw new InvalidPayloadFormatException("Expected an array of " + EXPECTED_ARRAY_LENGTH + " bytes representing a MAC address. Found: " + inObjectValue);
    }
    return StringHelper.join(":", StringHelper.splitAfterNChars(Helper.ByteArrayToHexString(inObjectValue), 2));
  }

  @Override
  public byte[] encode(String inObjectValue) throws Exception {
    // Encode only strips the colons and parses the rest as hex; unlike decode, it does not check
    // for six bytes.
    return Helper.HexStringToByteArray(inObjectValue.replace(":", ""));
  }

  private static MacAddressConverter _instance;

  static public MacAddressConverter instance() {
    if (_instance == null) {
      _instance = new MacAddressConverter();
    }
    return _instance;
  }
}
