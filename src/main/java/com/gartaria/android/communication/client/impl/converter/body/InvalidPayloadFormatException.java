package com.gartaria.android.communication.client.impl.converter.body;

/**
 * The bytes or the value given to a body converter do not have the expected format.
 */
public class InvalidPayloadFormatException extends Exception {
  /**
   * This is a checked exception, so every caller of a converter must handle or declare it.
   */
  public InvalidPayloadFormatException(String message) {
    super(message);
  }
}
