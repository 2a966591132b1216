package com.gartaria.android.device.api.device.scanner;

/**
 * Looks for devices and reports them to a callback.
 */
public interface IDeviceScanner<T> {

    /**
     * There is a single callback slot; the interface offers no way to add a second one.
     */
    void setOnDeviceDiscoveredCallback(IOnDeviceDiscovered<T> callback);
}
