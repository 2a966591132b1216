/*
 * Keeps cached responses in a HashMap keyed by Command, so lookups depend on Command's equals and
 * hashCode. The map sits beside a connection-state field that no cache method reads or changes.
 */
package com.gartaria.android.device.device.impl.cache;

import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.protocol.ConnectionState;

import java.util.HashMap;

public class MemoryCommandCacheEngine implements ICommandCacheEngine {

    /**
     * Starts as DISCONNECTED, so isConnected is false until setConnectionState is called with
     * CONNECTED.
     */
    public ConnectionState connectionState = ConnectionState.DISCONNECTED;

    private HashMap<Command, Response<?>> cacheEntries = new HashMap<>();

    /**
     * Returns this so the call can be chained right after construction.
     */
    public MemoryCommandCacheEngine setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
        return this;
    }

    public ConnectionState getConnectionState() {
        return this.connectionState;
    }

    public boolean isConnected() {
        return this.connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public boolean inCache(Command command) {
        return cacheEntries.containsKey(command);
    }

    @Override
    public boolean addCacheEntry(Command command, Response<?> response) {
        cacheEntries.put(command, response);
        return true;
    }

    @Override
    public Response<?> clear(Command command) {
        // Returns the removed response, or null when the command had no entry.
        return cacheEntries.remove(command);
    }

    @Override
    public void clear() {
        cacheEntries.clear();
    }
}
