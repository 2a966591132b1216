/*
 * Checks that MemoryCommandCacheEngine matches entries by command value: a new Command with the
 * same method, path and body finds the stored response, a GET on the same path does not, and clear
 * returns the stored response and removes the entry.
 */
package com.gartaria.android.device.device.impl.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.request.MethodType;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;

import org.junit.Test;

public class MemoryCommandCacheEngineTest {

  @Test
  public void anEqualCommandFindsTheCachedResponse() {
    MemoryCommandCacheEngine cache = new MemoryCommandCacheEngine();
    Response<?> response = new Response<>(ResultCode.GARTARIA_205_CONTENT, new byte[] {7});
    cache.addCacheEntry(new Command(MethodType.PUT, "/3//2", new byte[] {1, 2}), response);

    // A separate instance with its own body array, so a hit cannot come from reference identity.
    Command equal = new Command(MethodType.PUT, "/3//2", new byte[] {1, 2});
    assertTrue(cache.inCache(equal));
    assertFalse(cache.inCache(Command.GET("/3//2")));
    assertSame(response, cache.clear(equal));
    assertFalse(cache.inCache(equal));
  }
}
