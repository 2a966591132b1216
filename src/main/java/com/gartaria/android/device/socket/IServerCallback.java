/*
 * Receives a WebSocket server's start, stop, error and binary-message events, each error or
 * message with its connection.
 */
package com.gartaria.android.device.socket;

import org.java_websocket.WebSocket;

import java.nio.ByteBuffer;

/**
 * Events of a {@link WebSocketServer}.
 */
public interface IServerCallback {
    void onStart();

    void onStop();

    void onError(WebSocket conn, Exception ex);

    void onMessage(WebSocket conn, ByteBuffer message);
}
