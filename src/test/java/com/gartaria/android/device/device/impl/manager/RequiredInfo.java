package com.gartaria.android.device.device.impl.manager;

import com.gartaria.android.communication.client.impl.converter.body.StringConverter;
import com.gartaria.stubs.TapStandIn;

/** Test helper: the values DeviceManager.readRequiredInfo reads, put in a stand-in. */
public final class RequiredInfo {

  /**
   * Stored under "/3//2"; tests look devices up by it.
   */
  public static final String SERIAL = "SN-0042";

  private RequiredInfo() {}

  /** Serial number, app name, app path, firmware version and config version 1.2.3. */
  public static TapStandIn standIn() throws Exception {
    StringConverter s = StringConverter.instance();
    // Each value is stored as the device encodes it: strings through StringConverter, the config
    // version as raw bytes.
    return new TapStandIn()
        .put("/3//2", s.encode(SERIAL))
        .put("/1024//9", s.encode("Boiler"))
        .put("/1024//11", s.encode("/apps/boiler"))
        .put("/3//3", s.encode("2.7.1"))
        .put("/1024//10", new byte[] {1, 2, 0, 3});
  }
}
