package com.gartaria.android.communication.protocol.ble.exception;

public class UnexpectedDisconnectionException extends BLEComException {

    /**
     * Raised when the link drops without a disconnect request.
     */
    public UnexpectedDisconnectionException() {
        // The message is fixed, and the status that ended the link is not kept.
        super("BLE device disconnected unexpectedly.");
    }

}
