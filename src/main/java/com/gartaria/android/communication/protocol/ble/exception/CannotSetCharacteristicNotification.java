/*
 * Raised when notification cannot be switched on for a characteristic; the message names its UUID
 * and the characteristic is kept.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class CannotSetCharacteristicNotification extends BLEComException {
    private final BluetoothGattCharacteristic characteristic;

    /**
     * A null characteristic fails while the message is built, since its UUID is read first.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public CannotSetCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        super("Cannot set characteristic notification for " + characteristic.getUuid());
        this.characteristic = characteristic;
    }
}
