/*
 * Passes byte arrays through unchanged in both directions and returns the same array object, so
 * the caller and the result share it.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class ByteArrayConverter implements BodyConverter<byte[]> {
  @Override
  public byte[] decode(byte[] byteBuffer) {
    return byteBuffer;
  }

  @Override
  public byte[] encode(byte[] inObjectValue) throws Exception {
    return inObjectValue;
  }
}
