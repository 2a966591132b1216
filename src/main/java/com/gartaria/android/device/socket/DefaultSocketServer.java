package com.gartaria.android.device.socket;

import android.os.AsyncTask;
import android.util.Log;

import com.gartaria.android.communication.protocol.socket.SocketConnectionHandler;
import com.gartaria.android.core.filter.Filter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TCP server: accepts clients on its port in the background, one {@link SocketConnectionHandler}
 * per client, whose messages go to the socket listener. The event listener is called on the
 * server's thread.
 */
public class DefaultSocketServer extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "DefaultSocketServer";

    private int port;
    private OnEventListener eventListener;
    private SocketConnectionHandler.Event socketListener;
    private volatile ServerSocket serverSocket;
    private final List<SocketConnectionHandler> handlers = new CopyOnWriteArrayList<>();

    public interface OnEventListener {
        void onStart();

        void onStop();

        void onError(Throwable e);
    }

    public DefaultSocketServer setPort(int port) {
        this.port = port;
        return this;
    }

    public DefaultSocketServer setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public DefaultSocketServer setSocketListener(SocketConnectionHandler.Event socketListener) {
        this.socketListener = socketListener;
        return this;
    }

    public int getPort() {
        return port;
    }

    /**
     * Starts the server unless it already runs. It uses the thread pool, since the serial executor
     * would hold it behind any other task.
     */
    public void runAsync() {
        // An AsyncTask runs only once. After it has run, a new server object is needed.
        if (getStatus() == Status.PENDING) {
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Stops accepting clients and closes every client connection.
     */
    public void stopAsync() {
        // cancel alone does not end a blocking accept(); closing the socket does.
        cancel(true);
        closeQuietly(serverSocket);
    }

    /**
     * Sends the data to every client the filter does not skip (it returns true to skip one).
     */
    public void broadcast(byte[] data, Filter<SocketConnectionHandler> filter) {
        // The CopyOnWriteArrayList lets clients be added or removed while this loop walks a
        // snapshot.
        for (SocketConnectionHandler handler : handlers) {
            if (filter.isFiltered(handler)) {
                continue;
            }
            try {
                handler.write(data);
            } catch (IOException e) {
                // One failing client does not stop the broadcast to the others.
                Log.w(TAG, "Cannot write to client " + handler.getSocket().getRemoteSocketAddress(), e);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Binding happens on the background thread, so a port already in use arrives at
            // onError as a BindException.
            serverSocket = new ServerSocket(port);
            if (eventListener != null && !isCancelled()) {
                eventListener.onStart();
            }
            while (!isCancelled()) {
                Socket socket = serverSocket.accept();
                // Each client runs on its own thread, so a slow client does not hold up accept().
                final SocketConnectionHandler handler = new SocketConnectionHandler(socket, socketListener);
                handlers.add(handler);
                new Thread(() -> {
                    handler.run();
                    // Removed once its run() returns, so broadcasts stop reaching it.
                    handlers.remove(handler);
                }, TAG + " client " + socket.getRemoteSocketAddress()).start();
            }
        } catch (IOException e) {
            // accept() fails once stopAsync() closes the server socket
            if (!isCancelled() && eventListener != null) {
                eventListener.onError(e);
            }
        } finally {
            // Runs after an error as well as after a stop, so onStop follows onError too.
            closeQuietly(serverSocket);
            // Closes the client sockets, so no connection outlives the server.
            for (SocketConnectionHandler handler : handlers) {
                closeQuietly(handler.getSocket());
            }
            handlers.clear();
            if (eventListener != null) {
                eventListener.onStop();
            }
        }
        return null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "Cannot close: " + e.getMessage());
            }
        }
    }
}
