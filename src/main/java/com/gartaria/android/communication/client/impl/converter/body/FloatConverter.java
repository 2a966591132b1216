/*
 * Converts a Float to and from four bytes in ByteBuffer's default big-endian IEEE 754 layout; for
 * example, 1.0f is 3F 80 00 00.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.device.api.client.converter.body.BodyConverter;

import java.nio.ByteBuffer;

public class FloatConverter implements BodyConverter<Float> {
  private static final int FLOAT_LENGTH_IN_BYTES = 4;

  private static FloatConverter _instance;

  static public FloatConverter instance() {
    if (_instance == null) {
      _instance = new FloatConverter();
    }
    return _instance;
  }

  @Override
  public Float decode(byte[] byteBuffer) {
    // Only the first four bytes are read, and fewer than four throws BufferUnderflowException.
    return ByteBuffer.wrap(byteBuffer).getFloat();
  }

  @Override
  public byte[] encode(Float inObjectValue) throws Exception {
    return ByteBuffer.allocate(FLOAT_LENGTH_IN_BYTES).putFloat(inObjectValue).array();
  }
}
