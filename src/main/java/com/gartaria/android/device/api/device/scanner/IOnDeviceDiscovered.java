package com.gartaria.android.device.api.device.scanner;

/**
 * Callback of an {@link IDeviceScanner}.
 */
public interface IOnDeviceDiscovered<T> {

    void onDeviceDiscovered(T device);

    void onDeviceLost(T device);

    /**
     * Scan errors arrive here, separately from onDeviceLost.
     */
    void onScanFailed(Throwable e);
}
