/*
 * Common parent of the BLE communication errors in this package, built with no argument, a
 * message, or a wrapped cause.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;

public class BLEComException extends GartaRiaComException {

    public BLEComException(){

    }

    public BLEComException(String message){
        super(message);
    }

    public BLEComException(Throwable e){
        super(e);
    }
}
