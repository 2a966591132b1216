/*
 * Raised when a GATT descriptor cannot be read; the message names the descriptor's UUID, and the
 * connection and descriptor objects are kept on the exception.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class CannotReadDescriptorCharacteristicException extends BLEComException {

    private final BluetoothGatt gatt;
    private final BluetoothGattDescriptor characteristic;

    /**
     * The descriptor must not be null, because its UUID is read to build the message before either
     * field is set.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public CannotReadDescriptorCharacteristicException(BluetoothGatt gatt, BluetoothGattDescriptor characteristic){
        super("Cannot read characteristic uuid " + characteristic.getUuid());
        this.gatt = gatt;
        this.characteristic = characteristic;
    }
}
