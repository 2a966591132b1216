package com.gartaria.android.communication.protocol.ble;

public class BLEConfig {
    /**
     * Payload bytes per BLE packet, excluding the leading offset byte.
     */
    public int maxPacketLengthWithoutOffset = 19;
    /**
     * Number of attempts when connection fails at first.
     */
    public int maxConnectRetry = 1;

    /**
     * Whether to check the upgrade service.
     */
    public boolean checkServiceUpgrade = true;
}
