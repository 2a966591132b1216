package com.gartaria.android.device.api.protocol;

/**
 * Link state of a {@link ComProtocol}.
 */
public enum ConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    /**
     * AbstractComProtocol never sets this state; it goes straight to DISCONNECTED.
     */
    DISCONNECTING
}
