package com.gartaria.android.communication.protocol.ble.exception;

public class ManagerNotAvailableException extends BLEComException {

    /**
     * Raised when the BluetoothManager system service cannot be obtained.
     */
    public ManagerNotAvailableException(String message) {
        // The caller supplies the whole message, and nothing is added to it.
        super(message);
    }

}
