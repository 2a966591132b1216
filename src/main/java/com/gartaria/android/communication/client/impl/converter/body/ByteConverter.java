/*
 * Converts a single byte: encode wraps it in a one-element array, and decode reads only index 0
 * and throws for an empty array.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class ByteConverter implements BodyConverter<Byte> {
  @Override
  public byte[] encode(Byte inObjectValue) throws Exception {
    return new byte[] { inObjectValue.byteValue() };
  }

  @Override
  public Byte decode(byte[] byteBuffer) throws Exception {
    return byteBuffer[0];
  }
}
