package com.gartaria.android.device.api.protocol;

/**
 * Kind of link an app uses to reach a device. Written to parcels by name and read back with
 * valueOf. Not the wire bit-mask enum of device/device/impl/model/HostProtocol.kt.
 */
public enum HostProtocol {
    /**
     * Renaming a constant makes valueOf throw IllegalArgumentException on parcels written under
     * the old name.
     */
    NFC,
    BLUETOOTH,
    BLE,
    WIFI,
    MQTT,
    SOCKET,
    WEBSOCKET
}
