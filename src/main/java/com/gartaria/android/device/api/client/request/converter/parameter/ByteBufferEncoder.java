/*
 * Encodes a ByteBuffer as its whole backing array, ignoring the buffer's position and limit.
 */
package com.gartaria.android.device.api.client.request.converter.parameter;

import com.gartaria.android.device.api.client.response.BodyEncoder;

import java.nio.ByteBuffer;

public class ByteBufferEncoder implements BodyEncoder<ByteBuffer> {

  @Override
  public byte[] encode(ByteBuffer bytes) throws Exception {
    return bytes.array();
  }
}
