/*
 * Signals that a GATT service could not be found; the service UUID is placed in the message and
 * not kept as a field.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import androidx.annotation.NonNull;

import java.util.UUID;

public class BluetoothGattServiceNotAvailableException extends BLEComException {

    public BluetoothGattServiceNotAvailableException(@NonNull UUID serviceUUID) {
        super("Bluetooth service " + serviceUUID + " is null");
    }

}
