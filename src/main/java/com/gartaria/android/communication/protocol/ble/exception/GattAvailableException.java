/*
 * Carries a caller-supplied message when no GATT connection object can be obtained.
 */
package com.gartaria.android.communication.protocol.ble.exception;

public class GattAvailableException extends BLEComException {

    public GattAvailableException(String message) {
        super(message);
    }

}
