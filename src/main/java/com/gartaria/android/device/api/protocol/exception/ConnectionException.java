/*
 * Wraps the cause of a connection failure and reuses the cause's message.
 */
package com.gartaria.android.device.api.protocol.exception;

public class ConnectionException extends GartaRiaComException {

    public ConnectionException(Throwable cause) {
        super(cause);
    }

}
