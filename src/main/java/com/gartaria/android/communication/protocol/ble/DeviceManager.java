package com.gartaria.android.communication.protocol.ble;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Device manager singleton, used to manage multiple peripherals in your app.
 *
 * @param <DeviceType> type of device
 */
public class DeviceManager<DeviceType> extends HashMap<String, DeviceType> {

    /**
     * The current device manager
     */
    @Nullable
    protected static DeviceManager _instance;

    /**
     * Return the device manager instance, create one if necessary.
     *
     * @return the device manager instance
     */
    public static DeviceManager instance() {
        // Lazy creation is not synchronized; concurrent first calls may create separate instances.
        if (_instance == null) {
            _instance = new DeviceManager<>();
        }

        return _instance;
    }

    @NonNull
    public DeviceType get(@NonNull String key) {
        // A key mapped to a null value is treated the same as a missing one.
        DeviceType d = super.get(key);
        if (d == null)
            throw new IllegalArgumentException("Peripheral does not exist: " + key);
        return d;
    }

    @Nullable
    public DeviceType getIfExists(String key) {
        return super.get(key);
    }
}
