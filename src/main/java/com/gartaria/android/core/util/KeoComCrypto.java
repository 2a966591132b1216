/*
 * Derives key bytes from a text secret with PBKDF2 through the JCA SecretKeyFactory; the session
 * variant fixes the hash, salt, iteration count and output length, then delegates to the generic
 * one.
 */
package com.gartaria.android.core.util;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class KeoComCrypto {

  private static final String SESSION_PASSWORD_SALT = "GartaRiaSession";
  private static final int SESSION_PASSWORD_ITERATIONS = 5000;
  private static final int SESSION_PASSWORD_SIZE = 16;

  /**
   * PBKDF2 with HMAC-SHA-bits (e.g. 256) of data, salted with the UTF-8 bytes of salt, giving
   * size bytes.
   */
  public static byte[] GartaRia_Generic_Hash(int bits, String data, String salt, int iterations,
      int size) throws NoSuchAlgorithmException, InvalidKeySpecException {
    // PBEKeySpec takes the key length in bits, so size bytes become size * 8: 16 bytes ask for 128
    // bits.
    PBEKeySpec spec = new PBEKeySpec(data.toCharArray(), salt.getBytes(StandardCharsets.UTF_8),
        iterations, size * 8);
    try {
      return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA" + bits).generateSecret(spec).getEncoded();
    } finally {
      // Runs even when the algorithm lookup throws, wiping the spec's copy of the password
      // characters.
      spec.clearPassword();
    }
  }

  /**
   * 16 bytes of PBKDF2-HMAC-SHA256(password, salt "GartaRiaSession", 5000 iterations).
   */
  public static byte[] GartaRia_Session_Password_Hash(String password)
      throws NoSuchAlgorithmException, InvalidKeySpecException {
    return GartaRia_Generic_Hash(256, password, SESSION_PASSWORD_SALT, SESSION_PASSWORD_ITERATIONS,
        SESSION_PASSWORD_SIZE);
  }
}
