/*
 * Passes a byte array through as its own encoding and returns the same array instance unchanged.
 */
package com.gartaria.android.device.api.client.request.converter.parameter;

import com.gartaria.android.device.api.client.response.BodyEncoder;

public class ByteArrayEncoder implements BodyEncoder<byte[]> {

  @Override
  public byte[] encode(byte[] bytes) throws Exception {
    return bytes;
  }
}
