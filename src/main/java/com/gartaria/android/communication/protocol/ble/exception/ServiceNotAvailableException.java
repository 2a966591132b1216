package com.gartaria.android.communication.protocol.ble.exception;

import androidx.annotation.NonNull;

import java.util.UUID;

public class ServiceNotAvailableException extends BLEComException {

    private final UUID serviceUUID;

    /**
     * Raised when the peripheral does not offer the given GATT service.
     */
    public ServiceNotAvailableException(@NonNull UUID serviceUUID) {
        // UUID.toString puts the lowercase 8-4-4-4-12 hex form into the message.
        super("BLE service " + serviceUUID + " is not available");
        this.serviceUUID = serviceUUID;
    }

}
