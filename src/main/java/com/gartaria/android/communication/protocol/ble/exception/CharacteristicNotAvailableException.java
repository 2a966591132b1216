/*
 * Raised when a service does not offer the requested characteristic; both UUIDs are put in the
 * message and kept as fields for later inspection.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import androidx.annotation.NonNull;

import java.util.UUID;

public class CharacteristicNotAvailableException extends BLEComException {
    private final UUID serviceUUID;
    private final UUID characteristicUUID;

    public CharacteristicNotAvailableException(@NonNull UUID serviceUUID, @NonNull UUID characteristicUUID) {
        super("UnknownBLECharacteristic " + characteristicUUID + " for service " + serviceUUID);
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
    }

}
