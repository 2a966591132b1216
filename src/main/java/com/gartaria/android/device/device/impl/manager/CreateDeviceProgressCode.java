package com.gartaria.android.device.device.impl.manager;

/**
 * Steps reported while a device is created, connected and registered.
 */
public enum CreateDeviceProgressCode {
  /**
   * The constants follow the order of the creation steps; the last two are not creation steps.
   */
  CREATING_COM_PROTOCOL,
  CREATING_DEVICE,
  CONNECTING_TO_DEVICE,
  CONNECTED_TO_DEVICE,
  DISCOVERING_SERVICES,
  SERVICES_DISCOVERED,
  READ_BASIC_DEVICE_INFO_START,
  READ_BASIC_DEVICE_INFO_END,
  DEVICE_REGISTERED,
  ERROR_OCCURRED,
  DEVICE_DISCONNECTING
}
