package com.gartaria.android.communication.protocol.socket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One client connection accepted by a server: run() reads its messages until the connection ends
 * and hands each one to the listener; write() sends bytes to that client.
 */
public class SocketConnectionHandler implements Runnable {

    /**
     * Most bytes per read() call. Longer messages are gathered by the loop in readMessage.
     */
    private static final int BUFFER_SIZE = 1024;

    public interface Event {
        void onMessage(SocketConnectionHandler handler, byte[] data);
    }

    @NonNull
    private final Socket socket;

    @Nullable
    private final Event listener;

    public SocketConnectionHandler(@NonNull Socket socket, @Nullable Event listener) {
        this.socket = socket;
        this.listener = listener;
    }

    @NonNull
    public Socket getSocket() {
        return socket;
    }

    /**
     * Reader loop; returns once the client closes the connection or the socket is closed, and
     * leaves the socket closed.
     */
    @Override
    public void run() {
        try {
            InputStream in = socket.getInputStream();
            byte[] message;
            // The listener runs on this thread, so a slow listener delays reading the next
            // message.
            while ((message = readMessage(in)) != null) {
                if (listener != null) {
                    listener.onMessage(this, message);
                }
            }
        } catch (IOException e) {
            // The socket was closed: the loop ends.
        } finally {
            try {
                // Runs on every exit: end of stream, IOException or a runtime exception from the
                // listener.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Synchronized so that writes from several threads do not interleave their bytes on the
     * stream.
     */
    public synchronized void write(byte[] data) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(data);
        out.flush();
    }

    /**
     * Reads one message: blocks for the first bytes, then takes what has already arrived with
     * them. TCP has no message boundary, and a device answer (TAP response + status word) has no
     * length field, so a message is what the peer wrote in one go. Returns null at end of stream.
     */
    @Nullable
    static byte[] readMessage(InputStream in) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n = in.read(buffer);
        if (n < 0) {
            return null;
        }
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(buffer, 0, n);
        // available() counts only bytes already received. Bytes arriving after the first read
        // drain go into the next message.
        while (in.available() > 0 && (n = in.read(buffer)) > 0) {
            message.write(buffer, 0, n);
        }
        return message.toByteArray();
    }
}
