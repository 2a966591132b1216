package com.gartaria.android.device.api.protocol;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;
import com.gartaria.android.device.api.protocol.exception.TimeOutException;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the connection state and the listeners; subclasses open and close the link and move the
 * bytes.
 */
public abstract class AbstractComProtocol implements ComProtocol {

    @NonNull
    protected final Configuration protocolConfiguration = new Configuration();

    /**
     * Held for a whole request/answer exchange.
     */
    protected final ReentrantLock sendLock = new ReentrantLock();

    private final List<IOnEvent<byte[]>> messageListeners = new CopyOnWriteArrayList<>();
    private final List<OnConnectionStatusChangeListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * The queue is fed only while sendLock is held, and awaitAnswer() takes from it.
     */
    private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();

    /**
     * This is guarded by the object's monitor and read through the synchronized getter.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private volatile boolean disconnectRequested = false;
    private volatile boolean unwantedDisconnection = false;

    public AbstractComProtocol() {
    }

    protected abstract void _connect() throws Exception;

    protected abstract void _disconnect() throws Exception;

    @Override
    public void connect() throws Exception {
        // This is cleared first, so losing the link after this connect counts as unwanted again.
        disconnectRequested = false;
        setConnectionStatus(ConnectionState.CONNECTING);
        try {
            _connect();
        } catch (Exception e) {
            // The state goes back to DISCONNECTED from CONNECTING, a move that is never flagged as
            // unwanted.
            setConnectionStatus(ConnectionState.DISCONNECTED);
            throw e;
        }
        setConnectionStatus(ConnectionState.CONNECTED);
    }

    @Override
    public void disconnect() throws Exception {
        // This is set before _disconnect(), so the DISCONNECTED it leads to is not flagged as
        // unwanted.
        disconnectRequested = true;
        try {
            _disconnect();
        } finally {
            // The state ends as DISCONNECTED even when _disconnect() throws.
            setConnectionStatus(ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Writes the request, then reads its answer, one exchange at a time.
     */
    @Override
    public byte[] send(byte[] data) throws Exception {
        // tryLock bounds the wait for an earlier exchange. A zero or negative timeout fails at
        // once if the lock is busy, unlike awaitAnswer, which waits for ever on a negative
        // timeout.
        if (!sendLock.tryLock(protocolConfiguration.sendTimeoutMillis, TimeUnit.MILLISECONDS)) {
            throw new TimeOutException("Command timeout over " + this.getType());
        }
        try {
            // The state is checked under the lock, so a send that waited sees it as it stands at
            // its turn.
            if (!isConnected()) {
                throw new ProtocolNotConnectedException();
            }
            write(data);
            // read() runs with the lock held, which is what makes onReceived() route incoming
            // bytes to the answer queue.
            return read();
        } finally {
            // The lock is released in finally, so a failed write or read does not block later
            // sends.
            sendLock.unlock();
        }
    }

    @Override
    public Configuration getConfiguration() {
        return protocolConfiguration;
    }

    @Override
    public synchronized ConnectionState getConnectionStatus() {
        return connectionState;
    }

    @Override
    public boolean isConnected() {
        return getConnectionStatus() == ConnectionState.CONNECTED;
    }

    /**
     * True when an open link went down without a call to disconnect().
     */
    public boolean isUnwantedDisconnection() {
        return unwantedDisconnection;
    }

    /**
     * Notifies the listeners with (new, previous) when the state changes.
     */
    protected void setConnectionStatus(ConnectionState newState) {
        ConnectionState previous;
        synchronized (this) {
            // Setting the same state again notifies no one and leaves unwantedDisconnection as it
            // was.
            if (newState == connectionState) {
                return;
            }
            // For example, CONNECTED to DISCONNECTED without a call to disconnect() sets the flag,
            // and any later change clears it.
            previous = connectionState;
            connectionState = newState;
            // A failed connect is not a disconnection.
            unwantedDisconnection = newState == ConnectionState.DISCONNECTED && !disconnectRequested
                    && previous != ConnectionState.CONNECTING;
        }
        // Listeners run outside the monitor, so one can read or change the state here without
        // deadlock.
        for (OnConnectionStatusChangeListener listener : statusListeners) {
            listener.onConnectionStatusChange(newState, previous);
        }
    }

    /**
     * Bytes from the peer: the answer of the send() under way (the send lock is held), otherwise
     * a pushed message for the message listeners.
     */
    protected void onReceived(byte[] message) {
        // isLocked() is true while any thread holds the lock, not only the caller, from tryLock in
        // send() until its unlock.
        if (sendLock.isLocked()) {
            // offer never blocks, since the queue has no capacity bound.
            answers.offer(message);
        } else {
            notifyMessage(message);
        }
    }

    /**
     * Drops answers left from an earlier exchange.
     */
    protected void clearAnswers() {
        // A late answer to a timed-out send stays queued until this runs, and would otherwise be
        // taken as the next answer.
        answers.clear();
    }

    /**
     * Waits for the answer that onReceived() keeps for the send() under way; a negative send
     * timeout waits for ever.
     */
    protected byte[] awaitAnswer() throws Exception {
        long timeout = protocolConfiguration.sendTimeoutMillis;
        // take() waits with no limit, while poll returns null once the timeout passes; a timeout
        // of 0 does not wait at all.
        byte[] answer = timeout < 0 ? answers.take() : answers.poll(timeout, TimeUnit.MILLISECONDS);
        if (answer == null) {
            throw new TimeOutException(timeout);
        }
        return answer;
    }

    /**
     * Hands a message the device pushed to the message listeners.
     */
    protected void notifyMessage(byte[] message) {
        // Iteration uses a snapshot, so a listener added during delivery misses this message.
        for (IOnEvent<byte[]> listener : messageListeners) {
            listener.onEvent(message);
        }
    }

    @Override
    public void addOnMessageListener(IOnEvent<byte[]> listener) {
        // There is no duplicate check, so a listener added twice hears each message twice.
        messageListeners.add(listener);
    }

    @Override
    public void addOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener) {
        statusListeners.add(listener);
    }
}
