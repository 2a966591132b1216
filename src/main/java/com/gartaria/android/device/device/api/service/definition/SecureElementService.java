/*
 * Declares the secure-element requests: an opaque byte configuration read by Get and written by
 * Put on one route, and a send route that passes a byte array and returns a byte reply.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;

public interface SecureElementService {
  @Get("/secure-element/config")
  @RequiredTapVersion(min = "1.0")
  Call<byte[]> getConfig();

  @Put("/secure-element/config")
  @RequiredTapVersion(min = "1.0")
  Call<Void> setConfig(@Body(converter = "Bytes") byte[] config);

  @Get("/secure-element/send")
  @RequiredTapVersion(min = "1.0")
  Call<byte[]> send(@Body(converter = "Bytes") byte[] data);
}
