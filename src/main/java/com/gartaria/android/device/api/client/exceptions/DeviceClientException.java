package com.gartaria.android.device.api.client.exceptions;

/**
 * Base checked exception of the device client.
 */
public class DeviceClientException extends Exception {
  /**
   * This is a checked exception, so every client call that throws it must declare or catch it.
   */
  public DeviceClientException(String message) {
    super(message);
  }

  public DeviceClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
