/*
 * Adapts the java_websocket server to an IServerCallback. Binary messages and errors are
 * forwarded, text messages are logged and dropped, and opens and closes are only logged. onStart's
 * callback runs on a new thread, and onStop fires after the library's stop returns.
 */
package com.gartaria.android.device.socket;

import android.util.Log;

import com.gartaria.android.core.filter.Filter;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * WebSocket server forwarding its events to an {@link IServerCallback}.
 */
public class WebSocketServer extends org.java_websocket.server.WebSocketServer {

    private static final String TAG = "WebSocketServer";

    /**
     * Optional; each forward checks it for null, so events arriving before setCallbacks are
     * dropped.
     */
    private IServerCallback callbacks;

    public WebSocketServer(InetSocketAddress address) {
        super(address);
    }

    /**
     * Binds to the localhost name, so clients must connect from the same device.
     */
    public static WebSocketServer createOnLocalhost(int port) {
        return new WebSocketServer(new InetSocketAddress("localhost", port));
    }

    public void setCallbacks(IServerCallback callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Sends the data to every client the filter does not skip (it returns true to skip one).
     */
    public void broadcast(byte[] data, Filter<WebSocket> filter) {
        // The connections that are not skipped are collected first and then handed in one call to
        // the library's broadcast overload that takes a collection.
        List<WebSocket> clients = new ArrayList<>();
        for (WebSocket conn : getConnections()) {
            if (!filter.isFiltered(conn)) {
                clients.add(conn);
            }
        }
        broadcast(data, clients);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Log.d(TAG, "Client connected: " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Log.d(TAG, "Client disconnected (" + code + "): " + reason);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // Only binary frames reach the callbacks; text frames are logged at warning level and
        // discarded.
        Log.w(TAG, "Ignoring text message: " + message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        if (callbacks != null) {
            callbacks.onMessage(conn, message);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (callbacks != null) {
            callbacks.onError(conn, ex);
        }
    }

    @Override
    public void onStart() {
        if (callbacks != null) {
            // Called on the selector thread: a callback that connects a client to this server
            // must not block it
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callbacks.onStart();
                }
            }).start();
        }
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        // onStop fires only after super.stop returns; if stop throws InterruptedException, onStop
        // is not called.
        super.stop(timeout, closeMessage);
        if (callbacks != null) {
            callbacks.onStop();
        }
    }
}
