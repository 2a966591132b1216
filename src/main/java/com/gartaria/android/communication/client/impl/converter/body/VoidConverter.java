/*
 * Handles bodies that carry no data: encoding any value gives an empty array, and decoding any
 * bytes gives null.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class VoidConverter implements BodyConverter<Void> {

  @Override
  public byte[] encode(Void aVoid) throws Exception {
    return new byte[0];
  }

  @Override
  public Void decode(byte[] bytes) {
    return null;
  }
}
