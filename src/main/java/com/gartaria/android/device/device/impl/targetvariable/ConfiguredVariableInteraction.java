/*
 * Reads and writes one device variable by id through VariableService, converting between the value
 * type and the wire bytes with the optional converter; with no converter the value type must be
 * byte[]. getMonitor builds one VariableMonitor over this object on first use and reuses it.
 */
package com.gartaria.android.device.device.impl.targetvariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.device.device.api.GetBodyConverter;
import com.gartaria.android.device.device.api.monitor.MonitorEngine;
import com.gartaria.android.device.device.api.service.definition.VariableService;
import com.gartaria.android.device.device.api.targetvariable.VariableInteraction;
import com.gartaria.android.device.device.impl.monitor.VariableMonitor;

/**
 * Variable Decorator
 * @param <DataType>
 */
public class ConfiguredVariableInteraction<DataType> implements VariableInteraction<DataType>, GetBodyConverter<DataType> {

  @Nullable
  private MonitorEngine<DataType> monitor;

  @NonNull
  private final VariableService service;
  private final int variableId;
  @Nullable
  private final EncoderDecoder<DataType, byte[]> converter;

  public ConfiguredVariableInteraction(@NonNull VariableService service,
                                       int variableId, @Nullable EncoderDecoder<DataType, byte[]> converter) {
    this.service = service;
    this.variableId = variableId;
    this.converter = converter;
  }

  @Override
  public DataType read() throws Exception {
    byte[] valueEncoded = service.getValue(variableId).execute().body();
    if (converter != null) {
      return converter.decode(valueEncoded);
    } else {
      // The cast is unchecked, so with no converter and a value type other than byte[] the error
      // appears only where the caller uses the result.
      return (DataType) valueEncoded;
    }
  }

  @Override
  public void write(DataType value) throws Exception {
    byte[] valueEncoded;
    if (converter != null) {
      valueEncoded = converter.encode(value);
    } else {
      // Throws ClassCastException when there is no converter and the value is not a byte array.
      valueEncoded = (byte[]) value;
    }
    // A device error status is thrown as a DeviceResponseError.
    service.setValue(variableId, valueEncoded).execute().successful();
  }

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
