package com.gartaria.android.device.api.client.request;

/**
 * Method of a command sent to the device.
 */
public enum MethodType {
  GET,
  POST,
  /**
   * PUT has no factory method in Command, unlike GET and POST.
   */
  PUT
}
