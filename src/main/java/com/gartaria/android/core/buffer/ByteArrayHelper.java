package com.gartaria.android.core.buffer;

import java.util.Arrays;

public class ByteArrayHelper {

  public static byte[] copy(byte[] data) {
    return data == null ? null : Arrays.copyOf(data, data.length);
  }

  /**
   * New array holding first then second; a null second array adds nothing.
   */
  public static byte[] merge(byte[] first, byte[] second) {
    if (second == null) {
      return copy(first);
    }
    // first must not be null here, because Arrays.copyOf throws NullPointerException on a null
    // array.
    byte[] result = Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }

  public static byte[] append(byte[] first, byte[] second) {
    return merge(first, second);
  }

  /**
   * Number of bytes to add to size to reach the next multiple of blockSize (0 if already aligned).
   */
  public static int computePadSize(int size, int blockSize) {
    // The outer % maps an aligned size to 0. Size 10 with blockSize 8 gives (8 - 2) % 8 = 6, and
    // size 16 gives 0.
    return (blockSize - size % blockSize) % blockSize;
  }
}
