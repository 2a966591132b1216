package com.gartaria.android.device.api.client.exceptions;

/**
 * The remote device does not offer the Tap communication service.
 */
public class NotATapDeviceException extends DeviceClientException {
  /**
   * This takes a message only; there is no constructor with a cause.
   */
  public NotATapDeviceException(String message) {
    super(message);
  }
}
