/*
 * Signals a failed GATT descriptor write; the message names the descriptor's UUID, or prints null
 * when no descriptor is given.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGattDescriptor;

public class CannotWriteDescriptorException extends BLEComException {

    private final BluetoothGattDescriptor descriptor;

    public CannotWriteDescriptorException(BluetoothGattDescriptor descriptor) {
        super("Cannot write BLE descriptor " + (descriptor != null ? descriptor.getUuid() : null));
        this.descriptor = descriptor;
    }

}
