package com.gartaria.android.communication.protocol.ble.exception;

public class WritePacketIsTooBigException extends BLEComException {

    private final byte[] data;

    /**
     * Raised when a packet is longer than one BLE write can carry.
     */
    public WritePacketIsTooBigException(byte[] data) {
        // A null packet is reported as 0 bytes rather than failing here.
        super("BLE packet is too big: " + (data != null ? data.length : 0) + " bytes");
        this.data = data;
    }

}
