/*
 * Raised when a characteristic's value cannot be read; the message carries the characteristic
 * UUID, and both the GATT connection and the characteristic are held on the exception.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class CannotReadValueCharacteristicException extends BLEComException {

    @NonNull
    private final BluetoothGatt gatt;
    @NonNull
    private final BluetoothGattCharacteristic characteristic;

    /**
     * The characteristic must be non-null, since its UUID goes into the message before the fields
     * are assigned.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public CannotReadValueCharacteristicException(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic){
        super("Cannot read value characteristic uuid " + characteristic.getUuid());
        this.gatt = gatt;
        this.characteristic = characteristic;
    }
}
