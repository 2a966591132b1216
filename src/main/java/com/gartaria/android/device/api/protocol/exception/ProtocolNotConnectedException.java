/*
 * Unchecked IllegalStateException with a fixed message, thrown when an operation needs a
 * connection.
 */
package com.gartaria.android.device.api.protocol.exception;

public class ProtocolNotConnectedException extends IllegalStateException {
    public ProtocolNotConnectedException() {
        super("Illegal state: not connected!");
    }

}
