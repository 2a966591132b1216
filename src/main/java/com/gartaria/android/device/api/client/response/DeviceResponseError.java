/*
 * Wraps a Response in an exception whose message comes from the response's result code, looked up
 * in ResultCodeTranslation. The create overloads build one from a Response or rewrap the Response
 * held by another ResponseError.
 */
package com.gartaria.android.device.api.client.response;

import androidx.annotation.NonNull;

public class DeviceResponseError extends ResponseError {
  public DeviceResponseError(Response<?> response) {
    super(response, createErrorMessage(response));
  }

  @NonNull
  public static String createErrorMessage(Response<?> response) {
    final byte codeRet = response.codeRet();
    String errorString = ResultCodeTranslation.get(codeRet);
    if (errorString == null) {
      errorString = "unknown device error";
    }
    // Codes without a translation still get a message, and the byte prints signed: code 0xC1 gives
    // "unknown device error (code=-63)".
    return errorString + " (code=" + codeRet + ")";
  }

  @NonNull
  public static DeviceResponseError create(@NonNull ResponseError e) {
    return new DeviceResponseError(e.getResponse());
  }

  @NonNull
  public static DeviceResponseError create(@NonNull Response<?> message) {
    return new DeviceResponseError(message);
  }
}
