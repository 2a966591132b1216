/*
 * Abstract base exception that carries the Response which caused it, exposed through getResponse
 * so that handlers can inspect the result code.
 */
package com.gartaria.android.device.api.client.response;

import androidx.annotation.NonNull;

public abstract class ResponseError extends Exception {
  @NonNull
  private final Response<?> response;

  public ResponseError(@NonNull Response<?> response, String message) {
    super(message);
    this.response = response;
  }

  @NonNull
  public Response<?> getResponse() {
    return response;
  }
}
