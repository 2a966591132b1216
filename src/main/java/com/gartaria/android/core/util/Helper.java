package com.gartaria.android.core.util;

import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Byte and hex conversions; multi-byte values are big-endian unless a flag says otherwise.
 */
public class Helper {

  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Upper-case hex, two digits per byte, no separator.
   */
  public static String ByteArrayToHexString(byte[] data) {
    // Each byte becomes two characters: {0x0A, 0xFF} gives "0AFF".
    char[] out = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      out[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
      out[2 * i + 1] = HEX_DIGITS[data[i] & 0x0F];
    }
    return new String(out);
  }

  /**
   * Inverse of ByteArrayToHexString; either case is accepted.
   */
  public static byte[] HexStringToByteArray(String hex) {
    // An odd length leaves the last character unread: "ABC" gives {0xAB}.
    byte[] out = new byte[hex.length() / 2];
    for (int i = 0; i < out.length; i++) {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);
      // Character.digit returns -1 for a non-hex character, which is caught here.
      if (high < 0 || low < 0) {
        throw new IllegalArgumentException("Invalid hex string: " + hex);
      }
      out[i] = (byte) ((high << 4) | low);
    }
    return out;
  }

  /**
   * The length lowest bytes of value, most significant first.
   */
  public static byte[] IntToOpaque(int value, int length) {
    return IntToOpaque(value, length, false);
  }

  public static byte[] IntToOpaque(int value, int length, boolean lsbFirst) {
    byte[] out = new byte[length];
    for (int i = 0; i < length; i++) {
      // The shift is done on a long, so the fifth to eighth bytes are sign copies (0x00 or 0xFF)
      // rather than repeats of the low bytes.
      byte b = (byte) (((long) value) >> (8 * i));
      // lsbFirst reverses the order. Value 0x0102 with length 2 gives {0x01, 0x02}, or {0x02,
      // 0x01} when lsbFirst is set.
      out[lsbFirst ? i : length - 1 - i] = b;
    }
    return out;
  }

  /**
   * Signed big-endian value: the top bit of the first byte is the sign, so {0xFF, 0xFE} is -2.
   */
  public static int OpaqueToInt(byte[] data) {
    // The first byte keeps its sign, which the shifts carry upward. An empty array gives 0, and
    // with more than four bytes only the last four count.
    int value = data.length > 0 ? data[0] : 0;
    for (int i = 1; i < data.length; i++) {
      value = (value << 8) | (data[i] & 0xFF);
    }
    return value;
  }

  /**
   * Unsigned big-endian value: {0xFF, 0xFE} is 65534 (4 bytes above 0x7FFFFFFF wrap negative).
   */
  public static int OpaqueToUInt(byte[] data) {
    return (int) OpaqueToULong(data);
  }

  public static long OpaqueToULong(byte[] data) {
    // With more than eight bytes only the last eight count; an empty array gives 0.
    long value = 0;
    for (byte b : data) {
      value = (value << 8) | (b & 0xFF);
    }
    return value;
  }

  /**
   * Each byte as an unsigned decimal number, joined with dots: {1, 4, 12} gives "1.4.12".
   */
  public static String ByteArrayToVersionString(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < data.length; i++) {
      if (i > 0) {
        sb.append('.');
      }
      sb.append(data[i] & 0xFF);
    }
    return sb.toString();
  }

  /**
   * Splits data into 4-byte words, read least significant byte first when lsbFirst.
   */
  public static int[] OpaqueToUIntArray(byte[] data, boolean lsbFirst) {
    ByteBuffer bb = ByteBuffer.wrap(data)
        .order(lsbFirst ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    // Bytes beyond a multiple of 4 are ignored: 10 bytes give 2 words.
    int[] out = new int[data.length / Integer.BYTES];
    for (int i = 0; i < out.length; i++) {
      // The byte order decides the value: {1, 0, 0, 0} reads as 1 little-endian and 16777216
      // big-endian.
      out[i] = bb.getInt();
    }
    return out;
  }

  public static byte[] UIntArrayToOpaque(int[] values, boolean lsbFirst) {
    ByteBuffer bb = ByteBuffer.allocate(values.length * Integer.BYTES)
        .order(lsbFirst ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    for (int value : values) {
      bb.putInt(value);
    }
    // The backing array is exactly values.length * 4 bytes long, with every byte written.
    return bb.array();
  }

  /**
   * The first length bytes of data as unsigned ints, one per byte.
   */
  public static int[] ByteArrayIntArray(byte[] data, int length) {
    // The result is always length long; when data is shorter, the missing entries stay 0.
    int[] out = new int[length];
    for (int i = 0; i < length && i < data.length; i++) {
      out[i] = data[i] & 0xFF;
    }
    return out;
  }

  /**
   * External storage roots, each ending with "/": EXTERNAL_STORAGE and SECONDARY_STORAGE
   * (colon-separated) from the environment, or Environment.getExternalStorageDirectory().
   */
  public static String[] getExtStorageDirectories() {
    Set<String> dirs = new LinkedHashSet<>();
    // EXTERNAL_STORAGE comes first in the insertion-ordered set, and repeated roots are kept once.
    for (String name : new String[]{"EXTERNAL_STORAGE", "SECONDARY_STORAGE"}) {
      String value = System.getenv(name);
      if (value != null) {
        // File.pathSeparator is ":" on Android, which matches these variables. Empty entries, as
        // from "::", are skipped.
        for (String dir : value.split(File.pathSeparator)) {
          if (!dir.isEmpty()) {
            dirs.add(dir.endsWith("/") ? dir : dir + "/");
          }
        }
      }
    }
    // The platform directory is used only when neither variable gave a root.
    if (dirs.isEmpty()) {
      File dir = Environment.getExternalStorageDirectory();
      if (dir != null) {
        dirs.add(dir.getAbsolutePath() + "/");
      }
    }
    return dirs.toArray(new String[0]);
  }

  /**
   * Byte size of one word for a Variable.FORMAT_* constant (0: 1 bit, 1: 8, 2: 16, 3: 32 bits).
   */
  public static int getLengthFromFormat(Integer format) {
    // A null format throws NullPointerException when the switch unboxes it.
    switch (format) {
      // A 1-bit format still takes a whole byte.
      case 0:
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 4;
      default:
        throw new IllegalArgumentException("Unknown variable format: " + format);
    }
  }
}
