/*
 * Wraps the cause of a failed device lookup and reuses its message.
 */
package com.gartaria.android.device.api.protocol.exception;

public class DeviceNotFoundException extends GartaRiaComException {

    public DeviceNotFoundException(Throwable cause) {
        super(cause);
    }
}
