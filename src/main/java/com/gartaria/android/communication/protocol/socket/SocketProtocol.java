package com.gartaria.android.communication.protocol.socket;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.AbstractComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client. A reader thread takes every message from the peer: while a send() is under way
 * (the send lock is held) the message is its answer, otherwise it is a pushed message and goes to
 * the message listeners.
 */
public class SocketProtocol extends AbstractComProtocol {

    @NonNull
    private final InetSocketAddress address;

    /**
     * Volatile: it is read by the reader thread and the writers. null means not connected.
     */
    private volatile Socket socket;

    public SocketProtocol(@NonNull String host, int port) {
        this(new InetSocketAddress(host, port));
    }

    public SocketProtocol(@NonNull InetSocketAddress address) {
        super();
        this.address = address;
    }

    @NonNull
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    protected void _connect() throws Exception {
        Socket s = new Socket();
        try {
            // Socket.connect treats a timeout of 0 as no limit.
            s.connect(address, (int) protocolConfiguration.connectionTimeoutMillis);
        } catch (IOException e) {
            // Closed so that a failed attempt does not leak the socket.
            s.close();
            throw e;
        }
        // Cleared before the reader starts, so an answer left from an earlier link is not taken
        // for the next send.
        clearAnswers();
        socket = s;
        Thread reader = new Thread(() -> readLoop(s), "SocketProtocol " + address);
        // A daemon thread, so it does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    protected void _disconnect() throws Exception {
        Socket s = socket;
        // Cleared before closing, so readLoop sees another socket and does not report DISCONNECTED
        // itself.
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    private void readLoop(Socket s) {
        try {
            InputStream in = s.getInputStream();
            byte[] message;
            while ((message = SocketConnectionHandler.readMessage(in)) != null) {
                // onReceived decides whether this is the answer to a send or a pushed message.
                onReceived(message);
            }
        } catch (IOException e) {
            // The socket was closed: the loop ends.
        }
        // Still the current socket: the peer closed the link, not disconnect().
        if (socket == s) {
            socket = null;
            try {
                s.close();
            } catch (IOException ignored) {
            }
            setConnectionStatus(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void write(byte[] data) throws Exception {
        Socket s = socket;
        if (s == null) {
            throw new ProtocolNotConnectedException();
        }
        OutputStream out = s.getOutputStream();
        out.write(data);
        out.flush();
    }

    /**
     * Waits for the answer to the send() under way.
     */
    @Override
    public byte[] read() throws Exception {
        return awaitAnswer();
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.SOCKET;
    }

    @Override
    public String toString() {
        return "SocketProtocol{" + getConnectionStatus() + ", address=" + address + '}';
    }
}
