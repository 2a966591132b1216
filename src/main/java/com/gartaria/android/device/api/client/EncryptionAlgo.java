package com.gartaria.android.device.api.client;

import com.gartaria.android.core.converter.EncoderDecoder;

/**
 * Symmetric cipher applied to whole frames: encode encrypts, decode decrypts.
 */
public interface EncryptionAlgo extends EncoderDecoder<byte[], byte[]> {
  /**
   * The cipher is symmetric, so one key serves both encode and decode.
   */
  void setKey(byte[] key);

  byte[] getKey();

  byte[] getInitializationVector();

  void setInitializationVector(byte[] initializationVector);
}
