/*
 * Encodes an array by running each element through one shared element encoder and joining the
 * results end to end in array order, with no length prefix or separator, so an empty array yields
 * an empty byte array.
 */
package com.gartaria.android.device.api.client.request.converter.parameter;

import com.gartaria.android.device.api.client.response.BodyEncoder;

import java.nio.ByteBuffer;

public class ArrayEncoder<InputType> implements BodyEncoder<InputType[]> {

  private final BodyEncoder<InputType> valueEncoder;

  public ArrayEncoder(BodyEncoder<InputType> valueEncoder) {
    this.valueEncoder = valueEncoder;
  }

  @Override
  public byte[] encode(InputType[] os) throws Exception {
    byte[][] array = new byte[os.length][];

    int i = 0;
    int byteCount = 0;
    for (InputType o : os) {
      array[i] = valueEncoder.encode(o);
      byteCount += array[i].length;
      i++;
    }
    // The buffer is sized to the exact sum, so array() returns only the joined bytes; for example,
    // parts of 2 and 3 bytes give 5.
    ByteBuffer buffer = ByteBuffer.allocate(byteCount);
    for (byte[] a : array) {
      buffer.put(a);
    }
    return buffer.array();
  }
}
