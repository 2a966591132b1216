/*
 * Encrypts and decrypts byte arrays with AES in CBC mode without padding. The key and
 * initialization vector live in one Options object, which the setters and getters of both this
 * class and Options read and write. Each encode or decode builds a fresh Cipher from the current
 * key and IV, so no chaining state carries over between calls and every call starts from the
 * stored IV. Arrays are stored by reference, so changing an array after setting it changes the
 * next cipher.
 */
package com.gartaria.android.communication.client.impl.converter;

import com.gartaria.android.device.api.client.EncryptionAlgo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCBC128Converter implements EncryptionAlgo {

  private static final String CIPHER_INSTANCE_ID = "AES/CBC/NoPadding";

  public static class Options {
    private byte[] key, iv;

    public Options(byte[] key) {
      this.key = key;
      this.iv = new byte[16];
    }

    public byte[] getKey() {
      return key;
    }

    public void setKey(byte[] key) {
      this.key = key;
    }

    public byte[] getIv() {
      return iv;
    }

    public void setIv(byte[] iv) {
      this.iv = iv;
    }
  }

  private final Options options;

  public AesCBC128Converter() {
    this.options = new AesCBC128Converter.Options(new byte[16]);
  }

  @Override
  public void setKey(byte[] key) {
    this.options.key = key;
  }

  @Override
  public byte[] getKey() {
    return this.options.key;
  }

  @Override
  public byte[] getInitializationVector() {
    return this.options.iv;
  }

  @Override
  public void setInitializationVector(byte[] initializationVector) {
    this.options.iv = initializationVector;
  }

  public Options getOptions() {
    return this.options;
  }

  @Override
  public byte[] decode(byte[] encrypted) throws Exception {
    return buildCipher(Cipher.DECRYPT_MODE)
        .doFinal(encrypted);
  }

  @Override
  public byte[] encode(byte[] inObjectValue) throws Exception {
    return buildCipher(Cipher.ENCRYPT_MODE).doFinal(inObjectValue);
  }


  /**
   * Because of NoPadding, the data given to doFinal must be a multiple of 16 bytes, or doFinal
   * throws IllegalBlockSizeException. The IV must be 16 bytes and the key a length AES accepts
   * (16, 24 or 32 bytes), otherwise init throws.
   */
  protected Cipher buildCipher(int mode) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
    AlgorithmParameterSpec ivSpec = new IvParameterSpec(this.options.iv);
    Key keySpec = new SecretKeySpec(this.options.key, "AES");

    Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE_ID);
    cipher.init(mode, keySpec, ivSpec);
    return cipher;
  }

}
