/*
 * Reads and writes a value at a device memory location described by a GenericVariable, using
 * TargetService calls that run synchronously. A converter, when present, maps between the value
 * type and the raw bytes; otherwise the bytes are passed through unchanged. A write sends the
 * location together with the encoded bytes and turns an unsuccessful response into a
 * DeviceResponseError. getMonitor builds one VariableMonitor on first use and reuses it.
 */
package com.gartaria.android.device.device.impl.targetvariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.device.api.client.response.DeviceResponseError;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.device.api.GetBodyConverter;
import com.gartaria.android.device.device.api.monitor.MonitorEngine;
import com.gartaria.android.device.device.api.service.definition.TargetService;
import com.gartaria.android.device.device.api.targetvariable.VariableInteraction;
import com.gartaria.android.device.device.impl.config.GenericVariable;
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo;
import com.gartaria.android.device.device.impl.monitor.VariableMonitor;

public class GenericVariableInteraction<DataType> implements VariableInteraction<DataType>, GetBodyConverter<DataType> {

  @Nullable
  private MonitorEngine<DataType> monitor;
  private TargetService service;
  private GenericVariable config;
  private final EncoderDecoder<DataType, byte[]> converter;

  public GenericVariableInteraction(TargetService service, GenericVariable config,
                             EncoderDecoder<DataType, byte[]> converter) {
    this.service = service;
    this.config = config;
    this.converter = converter;
  }

  @Override
  public DataType read() throws Exception {
    // Blocks until the response arrives; the body bytes are decoded only when a converter is set.
    byte[] valueEncoded = service.readAddress(config).execute().body();
    DataType value;
    if (converter != null) {
      value = converter.decode(valueEncoded);
    } else {
      // This cast is unchecked, so a wrong value type fails later, where the caller uses the
      // result.
      value = (DataType) valueEncoded;
    }
    return value;
  }

  @Override
  public void write(DataType data) throws Exception {
    byte[] valueEncoded;
    if (converter != null) {
      valueEncoded = converter.encode(data);
    } else {
      valueEncoded = (byte[]) data; // throws if data is not a byte array
    }
    // Pairs the variable's config with the encoded bytes, so the service gets both in one request.
    MemoryWriteInfo location = new MemoryWriteInfo(config, valueEncoded);
    // As in the configured variant, a failed response is turned into a thrown error.
    Response<Void> response = service.writeAddress(location).execute();
    if (!response.isSuccessful()) {
      throw DeviceResponseError.create(response);
    }
  }

  @NonNull
  @Override
  public MonitorEngine<DataType> getMonitor() {
    if (this.monitor == null) {
      this.monitor = VariableMonitor.<DataType>create(this);
    }
    return this.monitor;
  }

  @Override
  public EncoderDecoder<DataType, byte[]> getBodyConverter() {
    return converter;
  }
}
