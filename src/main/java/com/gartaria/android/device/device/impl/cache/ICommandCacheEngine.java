/*
 * Contract for a per-command response cache: check whether a command has an entry, store a
 * response for it, remove one entry and get its response back (or null), or empty the cache.
 */
package com.gartaria.android.device.device.impl.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.Response;

public interface ICommandCacheEngine {
    boolean inCache(Command command);

    boolean addCacheEntry(Command command, Response<?> response);

    @Nullable Response<?> clear(@NonNull Command command);

    void clear();
}
