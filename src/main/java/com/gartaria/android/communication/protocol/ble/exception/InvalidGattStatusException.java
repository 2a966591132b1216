/*
 * Wraps a failed GATT status code in an exception whose message depends on that code, and keeps
 * the raw code for later reading. Only failure codes are accepted: the message builder throws
 * IllegalArgumentException for success, so building this exception with that status fails. The
 * optional characteristic is attached after the status is set.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class InvalidGattStatusException extends BLEComException {

    private BluetoothGattCharacteristic characteristic;
    private final int mStatus;

    /**
     * Maps a status to text: 8, 22, 19 and 133 each have a fixed message with the number embedded,
     * and any other failure code falls to the generic text, e.g. 5 gives "BLE error with code 5".
     */
    private static String statusCodeToString(int statusCode) {
        switch (statusCode){
            case BluetoothGatt.GATT_SUCCESS:
                throw new IllegalArgumentException("BLE_HCI_STATUS_CODE_SUCCESS found. this is not a BLE error");

            case 8:
                return "BLE could not establish a connection in specified period " +
                        " (code " + statusCode + "). Maybe device is currently connected to something else?";

            case 22:
                return "BLE connection error (code " + statusCode + ")";

            case 19:
                return "BLE remote device has forced a disconnect (code " + statusCode + ").";

            case 133:
                return "General BLE error (code " + statusCode + "). It usually appears when a device is not reachable or from any other " +
                        "occasion.";

            default:
                return "BLE error with code " + statusCode;
        }
    }

    /**
     * The message is computed in the super call before mStatus is assigned, so a success status
     * aborts construction with IllegalArgumentException.
     */
    public InvalidGattStatusException(BluetoothGatt gatt, int status) {
        super(statusCodeToString(status));
        mStatus = status;
    }

    /**
     * Chains to the two-argument constructor first, so message and status are set before the
     * characteristic is attached.
     */
    public InvalidGattStatusException(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this(gatt, status);
        this.characteristic = characteristic;
    }

    public int getStatus () {
        return mStatus;
    }
    /**
     * Rebuilds the text on each call; it cannot throw here, because construction already rejected
     * a success status.
     */
    public String getStatusCodeString () { return statusCodeToString(mStatus); }
}
