/*
 * Frames data with a trailing CRC-32 so that decode of an encoded array gives back the original
 * bytes. For example, 3 data bytes encode to 7 bytes, and decoding those 7 splits them into 3
 * payload bytes and 4 checksum bytes.
 */
package com.gartaria.android.core.algo.crc;

import com.gartaria.android.core.converter.EncoderDecoder;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * encode appends the 4-byte big-endian CRC-32 of the data; decode checks it (unless skipCrcCheck)
 * and strips it.
 */
public class CRCEncoderDecoder implements EncoderDecoder<byte[], byte[]> {

  public static final int CRC_SIZE = 4;

  /**
   * Public and mutable; when true, decode still strips the last 4 bytes but accepts any checksum.
   */
  public boolean skipCrcCheck = false;

  @Override
  public byte[] encode(byte[] data) throws Exception {
    return ByteBuffer.allocate(data.length + CRC_SIZE)
        .put(data)
        .putInt((int) CRC.fromBytes(data))
        .array();
  }

  @Override
  public byte[] decode(byte[] data) throws Exception {
    if (data.length < CRC_SIZE) {
      throw new Exception("Data too short to hold a CRC: " + data.length + " byte(s)");
    }
    byte[] payload = Arrays.copyOf(data, data.length - CRC_SIZE);
    if (!skipCrcCheck) {
      // getInt reads big-endian, matching encode's putInt; the 0xFFFFFFFFL mask restores the
      // unsigned value CRC32 returns, so a checksum above 0x7FFFFFFF still compares equal.
      long expected = ByteBuffer.wrap(data, payload.length, CRC_SIZE).getInt() & 0xFFFFFFFFL;
      long actual = CRC.fromBytes(payload);
      if (expected != actual) {
        throw new Exception("Invalid CRC: expected " + Long.toHexString(expected) + " but computed " + Long.toHexString(actual));
      }
    }
    return payload;
  }
}
