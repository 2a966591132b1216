package com.gartaria.android.device.api.client.exceptions;

/**
 * The device answered with another result code than the expected one.
 */
public class UnexpectedCodeRetException extends DeviceClientException {
  public final byte codeRet;
  public final byte expected;

  public UnexpectedCodeRetException(byte codeRet, byte expected) {
    // Codes print as signed bytes, so 0xFF shows as -1.
    super("Unexpected code ret " + codeRet + " (expected " + expected + ")");
    this.codeRet = codeRet;
    this.expected = expected;
  }
}
