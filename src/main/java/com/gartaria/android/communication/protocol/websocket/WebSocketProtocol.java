/*
 * Connects through the Java-WebSocket client library. _connect builds a fresh client whose
 * callbacks pass binary frames to onReceived and report closure through setConnectionStatus, then
 * blocks until the handshake finishes or the timeout passes. write clears pending answers and
 * sends one binary frame, and read then waits in awaitAnswer for what onReceived delivers. Text
 * frames are only logged.
 */
package com.gartaria.android.communication.protocol.websocket;

import android.util.Log;

import com.gartaria.android.device.api.protocol.AbstractComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;
import com.gartaria.android.device.api.protocol.exception.TimeOutException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * WebSocket client link exchanging binary messages. A message received while a send waits for its
 * answer is that answer; any other goes to the message listeners.
 */
public class WebSocketProtocol extends AbstractComProtocol {

    private static final String TAG = "WebSocketProtocol";

    private final URI uri;
    private WebSocketClient client;

    public WebSocketProtocol(URI uri) {
        this.uri = uri;
    }

    public URI getURI() {
        return uri;
    }

    @Override
    protected void _connect() throws Exception {
        // A closed client cannot be opened again, so each connection gets a new one
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Log.d(TAG, "Connected to " + uri);
            }

            @Override
            public void onMessage(String message) {
                Log.w(TAG, "Ignoring text message: " + message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Copies exactly the bytes from the buffer's position to its limit, so only this
                // frame's data is taken, even when the buffer is a view on a larger array.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                onReceived(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "Closed (" + code + "): " + reason);
                // Called for local and remote closes alike, including the one _disconnect starts,
                // so the connection state follows a dropped link without any polling.
                setConnectionStatus(ConnectionState.DISCONNECTED);
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "WebSocket error: " + ex.getMessage(), ex);
            }
        };
        // connectBlocking returns false when the link is not open within the timeout, whether the
        // attempt failed or is still pending; the client is closed before the exception is thrown.
        if (!client.connectBlocking(protocolConfiguration.connectionTimeoutMillis, TimeUnit.MILLISECONDS)) {
            client.close();
            throw new TimeOutException("Cannot connect to " + uri);
        }
    }

    @Override
    protected void _disconnect() throws Exception {
        // The client is null until the first connect; closeBlocking waits until the connection has
        // closed, and onClose then marks the protocol DISCONNECTED.
        if (client != null) {
            client.closeBlocking();
        }
    }

    @Override
    public void write(byte[] data) throws Exception {
        if (!isConnected()) {
            throw new ProtocolNotConnectedException();
        }
        // Cleared before sending, not after, so a reply that arrives quickly cannot be cleared
        // away before read() waits for it.
        clearAnswers();
        client.send(data);
    }

    @Override
    public byte[] read() throws Exception {
        return awaitAnswer();
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.WEBSOCKET;
    }
}
