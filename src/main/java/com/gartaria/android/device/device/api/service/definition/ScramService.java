/*
 * Declares the SCRAM exchange with the device: initialization, raw byte send and receive,
 * hash-iteration read and write, login with ScramLoginParams, a login proof, and, from 1.85,
 * setting an initialization vector and sending EncryptedIVCommand payloads. Every request is a Get
 * except the hash-iteration write, and most carry a body.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.EncryptedIVCommand;
import com.gartaria.android.device.device.impl.model.EncryptedIVResponse;
import com.gartaria.android.device.device.impl.model.ScramLoginParams;
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody;

public interface ScramService {
  @Get("/scram/initialize")
  @RequiredTapVersion(min = "1.11")
  Call<byte[]> initialize();

  @Get("/scram/com-send-receive")
  @RequiredTapVersion(min = "1.11")
  Call<byte[]> send(@Body(converter = "Bytes") byte[] data);

  @Get("/scram/hash-iteration")
  @RequiredTapVersion(min = "1.11")
  Call<Integer> getHashIteration();

  @Put("/scram/hash-iteration")
  @RequiredTapVersion(min = "1.11")
  Call<Void> putHashIteration(@Body(converter = "integer_uint16") Integer iterations);

  /**
   * Login and login-proof declare min 1.0, while the other routes here need 1.11 or 1.85.
   */
  @Get("/scram/login")
  @RequiredTapVersion(min = "1.0")
  Call<ScramLoginResponseBody> login(@Body(converter = "ScramLoginParams") ScramLoginParams params);

  @Get("/scram/login-proof")
  @RequiredTapVersion(min = "1.0")
  Call<byte[]> loginProof(@Body(converter = "Bytes") byte[] proof);

  @Get("/scram/initialization-vector")
  @RequiredTapVersion(min = "1.85")
  Call<byte[]> setInitializationVector(@Body(converter = "Bytes") byte[] initializationVector);

  @Get("/scram/send-with-iv")
  @RequiredTapVersion(min = "1.85")
  Call<EncryptedIVResponse> sendWithIV(@Body(converter = "EncryptedIVCommand") EncryptedIVCommand command);
}
