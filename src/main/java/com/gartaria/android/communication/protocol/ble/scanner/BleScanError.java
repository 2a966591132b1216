/*
 * Exception that carries a BLE scan error code in its message.
 */
package com.gartaria.android.communication.protocol.ble.scanner;

class BleScanError extends Exception {
    public BleScanError(int errorCode) {
        super("BLE scan failed (error code: " + errorCode + ")");
    }
}
