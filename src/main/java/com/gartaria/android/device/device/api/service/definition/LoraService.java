/*
 * Declares the LoRa requests: reading and writing a raw id block as bytes and a structured
 * LoraConfig, all at min 1.0. Each read and write pair shares a route and differs only in verb.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.LoraConfig;

public interface LoraService {
  @Get("/lora/ids")
  @RequiredTapVersion(min = "1.0")
  Call<byte[]> getIds();

  @Get("/lora/config")
  @RequiredTapVersion(min = "1.0")
  Call<LoraConfig> getConfig();

  /**
   * Ids are written opaque through the Bytes converter, matching the raw byte array that getIds
   * returns.
   */
  @Put("/lora/ids")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putIds(@Body(converter = "Bytes") byte[] ids);

  @Put("/lora/config")
  @RequiredTapVersion(min = "1.0")
  Call<Void> putConfig(@Body(converter = "LoraConfig") LoraConfig config);
}
