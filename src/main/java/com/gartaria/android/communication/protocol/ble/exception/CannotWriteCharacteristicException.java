/*
 * Raised when data cannot be written through a characteristic; the message is fixed and names no
 * UUID, while the characteristic itself is kept on the exception.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class CannotWriteCharacteristicException extends BLEComException {

    private final BluetoothGattCharacteristic bluetoothGattCharacteristic;

    public CannotWriteCharacteristicException(BluetoothGatt gatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        super("Cannot write data to BLE using characteristic.");
        this.bluetoothGattCharacteristic = bluetoothGattCharacteristic;
    }

}
