/*
 * AuthError for a mismatched server proof, always coded INVALID_SERVER_PROOF.
 */
package com.gartaria.android.device.device.impl.scram;

public class InvalidServerKeyError extends AuthError {

  public InvalidServerKeyError(byte[] serverProofClient, byte[] expectedServerProof) {
    super(Code.INVALID_SERVER_PROOF, "Server proof provided is not the one expected");
  }

}
