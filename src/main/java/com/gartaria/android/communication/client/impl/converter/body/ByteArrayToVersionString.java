/*
 * Turns a device reply into a version string by handing the raw bytes to
 * Helper.ByteArrayToVersionString, so the helper alone decides the format of that string.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class ByteArrayToVersionString implements BodyConverter<String> {

  private static final String TAG = "ByteArrayToVersionString";

  @Override
  public String decode(byte[] inObjectValue) throws Exception {
    return Helper.ByteArrayToVersionString(inObjectValue);
  }

  @Override
  public byte[] encode(String inObjectValue) throws Exception {
    throw new Error("Not implemented yet");
  }
}
