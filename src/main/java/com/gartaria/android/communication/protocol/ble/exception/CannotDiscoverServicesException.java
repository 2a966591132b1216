package com.gartaria.android.communication.protocol.ble.exception;

public class CannotDiscoverServicesException extends BLEComException {

    /**
     * Raised when the GATT service discovery cannot be started.
     */
    public CannotDiscoverServicesException() {
        // The message is fixed, and no cause or GATT status is carried.
        super("Cannot discover BLE services.");
    }

}
