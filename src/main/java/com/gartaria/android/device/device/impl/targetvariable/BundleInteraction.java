/*
 * Reads a whole bundle in one request and turns it into BundleData. The bytes are decoded as TLV,
 * and the children of the single top-level element become variables keyed by their identifier.
 * Each child is decoded with the converter of the matching variable config when there is one.
 * getMonitor wraps read in a GenericMonitorEngine that is created once and reused.
 */
package com.gartaria.android.device.device.impl.targetvariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.communication.client.impl.converter.body.TlvConverter;
import com.gartaria.android.core.converter.Decoder;
import com.gartaria.android.device.device.api.monitor.MonitorEngine;
import com.gartaria.android.device.device.api.service.definition.BundleService;
import com.gartaria.android.device.device.api.targetvariable.Monitorable;
import com.gartaria.android.device.device.impl.config.Bundle;
import com.gartaria.android.device.device.impl.config.VariableConfig;
import com.gartaria.android.device.device.impl.model.BundleData;
import com.gartaria.android.device.device.impl.model.VariableData;
import com.gartaria.android.device.device.impl.monitor.GenericMonitorEngine;

import org.eclipse.leshan.tlv.Tlv;

//BundleData Variable do not implement VariableInteraction

public class BundleInteraction implements com.gartaria.android.device.device.api.targetvariable.Readable<BundleData>,
    Monitorable<BundleData> {

  @NonNull
  private final BundleService bundleService;
  @Nullable
  private GenericMonitorEngine<BundleData> monitor;
  @NonNull
  private final Bundle bundleConfig;

  public BundleInteraction(@NonNull Bundle config, @NonNull BundleService bundleService) {
    this.bundleService = bundleService;
    this.bundleConfig = config;
  }

  @Override
  public BundleData read() throws Exception {
    byte[] bytes = bundleService.getValues(this.bundleConfig.id).get();
    Tlv[] tlv = TlvConverter.instance().decode(bytes);
    // Zero or several top-level TLVs are both rejected; exactly one wrapping element is required.
    if (tlv.length != 1) {
      throw new IllegalArgumentException("Should not be multiple TLVs");
    }
    Tlv tlvBundle = tlv[0];

    BundleData bundleData = new BundleData(bundleConfig);
    for(Tlv childTlv : tlvBundle.getChildren()) {
      int id = childTlv.getIdentifier();
      byte[] value = childTlv.getValue();

      // For example, with children 3 and 7 where only variable 3 has a config with a converter, 3
      // is added decoded and 7 as its raw bytes.
      VariableConfig varConfig = this.bundleConfig.getVariableById(id);
      Decoder<byte[],?> converter = null;
      if (varConfig != null) {
        converter = varConfig.getBodyConverter();
      }
      if(converter != null) {
        bundleData.addVariable(new VariableData<>(id, converter.decode(value)));
      }
      else {
        bundleData.addVariable(
            new VariableData<>(id, childTlv.getValue())
        );
      }
    }

    return bundleData;
  }

  @Override
  public MonitorEngine<BundleData> getMonitor() {
    if (this.monitor == null) {
      // BundleData does not override equals, so each read yields a new object that the engine
      // treats as changed and publishes.
      this.monitor = new GenericMonitorEngine<BundleData>(this::read);
    }
    return this.monitor;
  }

}
