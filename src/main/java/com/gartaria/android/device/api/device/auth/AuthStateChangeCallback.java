package com.gartaria.android.device.api.device.auth;

/**
 * Receives the result of a login or logout task on the main thread.
 */
public interface AuthStateChangeCallback {
    void onNewAuthState(DeviceAuth.AuthState authState);

    /**
     * This takes the failure's cause as any Throwable, not only an Exception.
     */
    void onAuthFailure(Throwable throwable);
}
