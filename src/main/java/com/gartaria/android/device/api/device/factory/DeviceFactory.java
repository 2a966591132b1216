package com.gartaria.android.device.api.device.factory;

import android.content.Context;

import com.gartaria.android.device.api.device.IGartaRiaDevice;

/**
 * Builds a device from what the implementation holds (a protocol factory, an NFC intent...).
 */
public interface DeviceFactory {
    /**
     * Any exception may escape, so callers must catch Exception.
     */
    IGartaRiaDevice create(Context context) throws Exception;
}
