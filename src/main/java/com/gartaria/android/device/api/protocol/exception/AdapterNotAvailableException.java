/*
 * Signals that Bluetooth is unavailable, with either a default message asking to enable it or a
 * message the caller supplies.
 */
package com.gartaria.android.device.api.protocol.exception;

public class AdapterNotAvailableException extends GartaRiaComException {

    public AdapterNotAvailableException(String msg) {
        super(msg);
    }

    public AdapterNotAvailableException() {
        super("Bluetooth is not available. Make sure bluetooth is enabled");
    }
}
