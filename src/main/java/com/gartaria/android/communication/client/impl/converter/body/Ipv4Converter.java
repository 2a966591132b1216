/*
 * Converts between four bytes and dotted-decimal IPv4 text, and throws
 * InvalidPayloadFormatException for input of the wrong shape.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class Ipv4Converter implements BodyConverter<String> {
  public static int EXPECTED_ARRAY_LENGTH = 4;

  @Override
  public String decode(byte[] inObjectValue) throws Exception {
    if (inObjectValue == null || inObjectValue.length != EXPECTED_ARRAY_LENGTH) {
      throw new InvalidPayloadFormatException("Expected an array of " + EXPECTED_ARRAY_LENGTH + " bytes representing an IPV4 address.");
    }
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < inObjectValue.length; ++i) {
      if (i > 0) {
        sb.append(".");
      }
      // Octets are unsigned
      sb.append(String.valueOf(inObjectValue[i] & 0xFF));
    }
    return sb.toString();
  }

  @Override
  public byte[] encode(String inObjectValue) throws Exception {
    // The dot is escaped because split takes a regular expression, in which a bare dot would match
    // every character.
    String[] tokens = inObjectValue.split("\\.");
    if (tokens.length != EXPECTED_ARRAY_LENGTH) {
      throw new InvalidPayloadFormatException("Expected an string representing a IPV4.");
    }
    byte[] data = new byte[4];
    for (int i = 0; i < tokens.length; ++i) {
      // A non-numeric token makes parseInt throw NumberFormatException rather than
      // InvalidPayloadFormatException. Values above 127 wrap to negative bytes; for example, 200
      // is stored as -56, which is still the octet 0xC8.
      int octet = Integer.parseInt(tokens[i]);
      if (octet < 0 || octet > 255) {
        throw new InvalidPayloadFormatException("Expected an string representing a IPV4.");
      }
      data[i] = (byte) octet;
    }
    return data;
  }

  private static Ipv4Converter _instance;

  static public Ipv4Converter instance() {
    if (_instance == null) {
      _instance = new Ipv4Converter();
    }
    return _instance;
  }
}
