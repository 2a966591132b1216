/*
 * Checked exception that carries one of the Code constants alongside its message.
 */
package com.gartaria.android.device.device.impl.scram;

public class AuthError extends Exception {

  private final int code;

  public AuthError(int code, String errorMessage) {
    super(errorMessage);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public interface Code {
    int INVALID_SERVER_PROOF = 1;
    int SCRAM_DISABLED = 2;
  }
}
