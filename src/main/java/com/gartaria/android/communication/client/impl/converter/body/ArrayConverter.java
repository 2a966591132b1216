/*
 * Encodes an array by running each item through a single-item converter and laying the results end
 * to end in a buffer sized for itemSize bytes per item.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.device.api.client.converter.body.BodyConverter;

import java.nio.ByteBuffer;

public class ArrayConverter<T> implements BodyConverter<T[]> {
  private final BodyConverter<T> itemConverter;
  private final int itemSize;
  public ArrayConverter(BodyConverter<T> itemConverter, int itemSize) {
    this.itemConverter = itemConverter;
    this.itemSize = itemSize;
  }

  @Override
  public T[] decode(byte[] inObjectValue) throws Exception {
    return _decode(itemConverter, inObjectValue, itemSize);
  }

  @Override
  public byte[] encode(T[] inObjectValue) throws Exception {
    return _encode(itemConverter, inObjectValue, itemSize );
  }

  static public <T> byte[] _encode(BodyConverter<T> converter, T[] array, int itemSize) throws Exception {
    // Each item must encode to exactly itemSize bytes. A longer item overflows the buffer and put
    // throws; a shorter one shifts the later items and leaves zero bytes at the end. Example:
    // three items of size 2 give a 6-byte result.
    ByteBuffer bb = ByteBuffer.allocate(array.length * itemSize);
    for (T item: array) {
      bb.put(converter.encode(item));
    }
    return bb.array();
  }

  static public <T> T[] _decode(BodyConverter<T> converter, byte[] array, int itemSize) throws Exception {
    throw new Error("Not implemented yet");
  }

}
