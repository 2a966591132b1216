package com.gartaria.android.core.kaitai;

/**
 * Positioning shared by the stream readers and writers.
 */
public interface KaitaiStream {
  boolean isEof();

  void seek(int newPos);

  /**
   * The ByteBuffer reader rejects positions above Integer.MAX_VALUE.
   */
  void seek(long newPos);

  int pos();

  long size();
}
