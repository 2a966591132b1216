package com.gartaria.android.core.kaitai;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Big-endian reader over a byte array. Bits are read most significant first; any byte read
 * drops the bits left over from a partially read byte.
 */
public class ByteBufferKaitaiStream implements KaitaiStream {

  protected final ByteBuffer bb;
  private int bits = 0;
  private int bitsLeft = 0;

  /**
   * A null array reads as an empty stream.
   */
  public ByteBufferKaitaiStream(byte[] arr) {
    // ByteBuffer.wrap shares arr rather than copying it, so later writes to the array show through
    // the stream.
    bb = ByteBuffer.wrap(arr == null ? new byte[0] : arr).order(ByteOrder.BIG_ENDIAN);
  }

  private void alignToByte() {
    bitsLeft = 0;
    bits = 0;
  }

  @Override
  public boolean isEof() {
    // A byte with unread bits left still counts as data, so the stream is not at its end yet.
    return !bb.hasRemaining() && bitsLeft == 0;
  }

  @Override
  public void seek(int newPos) {
    // Leftover bits belong to the old position, so they are dropped before moving.
    alignToByte();
    bb.position(newPos);
  }

  @Override
  public void seek(long newPos) {
    // This check comes before the cast, which would otherwise wrap to a negative position.
    if (newPos > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Java ByteBuffer can't be seeked past Integer.MAX_VALUE");
    }
    seek((int) newPos);
  }

  @Override
  public int pos() {
    return bb.position();
  }

  @Override
  public long size() {
    return bb.limit();
  }

  public int readU1Int() {
    alignToByte();
    return bb.get() & 0xFF;
  }

  public int readU2be() {
    alignToByte();
    return bb.getShort() & 0xFFFF;
  }

  public long readU4be() {
    alignToByte();
    // The value is masked into a long, so values above 0x7FFFFFFF stay positive.
    return bb.getInt() & 0xFFFFFFFFL;
  }

  public short readS2be() {
    alignToByte();
    return bb.getShort();
  }

  public int readS4be() {
    alignToByte();
    return bb.getInt();
  }

  /**
   * The next n bits (n at most 32), most significant bit first, as an unsigned value.
   */
  public int readBitsInt(int n) {
    int res = 0;
    for (int i = 0; i < n; i++) {
      // A new byte is fetched only once the current one is used up. With bits 10110000,
      // readBitsInt(3) gives 101 = 5 and leaves 5 bits.
      if (bitsLeft == 0) {
        bits = bb.get() & 0xFF;
        bitsLeft = 8;
      }
      bitsLeft--;
      res = (res << 1) | ((bits >> bitsLeft) & 1);
    }
    return res;
  }

  public byte[] readBytes(long n) {
    if (n > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Java byte arrays can be indexed only up to 31 bits, but " + n + " size was requested");
    }
    alignToByte();
    byte[] buf = new byte[(int) n];
    // This throws BufferUnderflowException without reading anything when fewer than n bytes
    // remain.
    bb.get(buf);
    return buf;
  }

  /**
   * Everything from the current position to the end.
   */
  public byte[] readBytesFull() {
    return readBytes(bb.remaining());
  }
}
