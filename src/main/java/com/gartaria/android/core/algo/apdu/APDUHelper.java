package com.gartaria.android.core.algo.apdu;

import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException;

import java.util.Arrays;

public class APDUHelper {

  /**
   * Status word SW1 SW2: the last two bytes of an APDU response.
   */
  public static byte[] getStatusWord(byte[] response) throws InvalidAPDUException {
    // null or fewer than 2 bytes cannot hold SW1 SW2. For example, ... 90 00 gives {90, 00}.
    if (response == null || response.length < 2) {
      throw new InvalidAPDUException(response);
    }
    return Arrays.copyOfRange(response, response.length - 2, response.length);
  }
}
