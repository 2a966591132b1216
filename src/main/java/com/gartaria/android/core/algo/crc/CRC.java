package com.gartaria.android.core.algo.crc;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * Standard CRC-32 (IEEE 802.3, as java.util.zip.CRC32).
 */
public class CRC {

  public static long fromBytes(byte[] data) {
    CRC32 crc = new CRC32();
    crc.update(data, 0, data.length);
    // getValue() holds the unsigned 32-bit CRC in a long, from 0 to 0xFFFFFFFF.
    return crc.getValue();
  }

  /**
   * CRC of the next len bytes of buffer, read from its current position, which advances by len.
   */
  public static long fromBytes(ByteBuffer buffer, int len) {
    byte[] data = new byte[len];
    // Throws BufferUnderflowException when fewer than len bytes remain, and the position does not
    // move.
    buffer.get(data);
    return fromBytes(data);
  }
}
