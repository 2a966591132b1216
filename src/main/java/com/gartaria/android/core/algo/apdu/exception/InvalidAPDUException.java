/*
 * Checked exception for a malformed APDU response; its message shows the bytes in hex, or null,
 * and getApdu returns the array it was given, not a copy.
 */
package com.gartaria.android.core.algo.apdu.exception;

import com.gartaria.android.core.util.Helper;

public class InvalidAPDUException extends Exception {

  private final byte[] apdu;

  public InvalidAPDUException(byte[] apdu) {
    super("Invalid APDU: " + (apdu == null ? "null" : Helper.ByteArrayToHexString(apdu)));
    this.apdu = apdu;
  }

  public byte[] getApdu() {
    return apdu;
  }
}
