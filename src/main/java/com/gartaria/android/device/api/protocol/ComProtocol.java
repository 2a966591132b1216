package com.gartaria.android.device.api.protocol;

/**
 * A link to a device: connect, then exchange raw frames (an APDU wrapping a TAP frame).
 */
public interface ComProtocol {

    HostProtocol getType();

    ConnectionState getConnectionStatus();

    boolean isConnected();

    void connect() throws Exception;

    void disconnect() throws Exception;

    /**
     * Writes a request and returns its answer.
     */
    byte[] send(byte[] data) throws Exception;

    /**
     * write and read are the two halves that send() joins; calling them directly bypasses the send
     * lock in AbstractComProtocol.
     */
    void write(byte[] data) throws Exception;

    byte[] read() throws Exception;

    Configuration getConfiguration();

    /**
     * Listens to messages the device pushes without a request.
     */
    void addOnMessageListener(IOnEvent<byte[]> listener);

    void addOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener);

    interface IOnEvent<T> {
        void onEvent(T event);
    }

    interface OnConnectionStatusChangeListener {
        void onConnectionStatusChange(ConnectionState newStatus, ConnectionState previousStatus);
    }

    /**
     * Timeouts in milliseconds.
     */
    class Configuration {
        /**
         * That is 10 s to connect and 15 s per send. AbstractComProtocol waits for ever for an
         * answer when the send timeout is negative.
         */
        public long connectionTimeoutMillis = 10000;
        public long sendTimeoutMillis = 15000;
    }
}
