package com.gartaria.android.device.api.protocol;

import android.bluetooth.BluetoothDevice;

/**
 * A link to a Bluetooth device (classic or low energy).
 */
public abstract class BluetoothProtocol extends AbstractComProtocol {

    public BluetoothProtocol() {
        super();
    }

    /**
     * This gives the Android BluetoothDevice behind the link, which each subclass supplies.
     */
    public abstract BluetoothDevice getBluetoothDevice();
}
