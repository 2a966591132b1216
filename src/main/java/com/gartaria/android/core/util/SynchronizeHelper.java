/*
 * Blocks the calling thread, polling every DEFAULT_ACTIVE_WAIT_DELAY milliseconds, until a
 * reference becomes non-null or a condition holds, and throws TimeoutException once the summed
 * sleep reaches the timeout.
 */
package com.gartaria.android.core.util;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class SynchronizeHelper {

    public static long DEFAULT_ACTIVE_WAIT_DELAY = 50;

    public static void waitForNotNull(AtomicReference<?> variable, long timeout)
            throws InterruptedException, TimeoutException {
        long slept = 0;
        // Read through the reference on each poll, so a value another thread sets is seen.
        while (variable.get() == null && slept < timeout) {
            Thread.sleep(DEFAULT_ACTIVE_WAIT_DELAY);
            slept += DEFAULT_ACTIVE_WAIT_DELAY;
        }
        // Checked once more after the loop, so a value set during the last sleep still counts as
        // success.
        if (variable.get() == null) {
            throw new TimeoutException("Timeout waiting for variable initialization");
        }
    }

    public static void waitWhile(Condition condition, long timeout)
            throws InterruptedException, TimeoutException {
        long slept = 0;
        // Elapsed time is counted from sleeps only, so with delay 50 and timeout 120 the loop
        // sleeps three times, 150 ms in all, before giving up.
        while (!condition.isFullfilled() && slept < timeout) {
            Thread.sleep(DEFAULT_ACTIVE_WAIT_DELAY);
            slept += DEFAULT_ACTIVE_WAIT_DELAY;
        }

        if (!condition.isFullfilled()) {
            throw new TimeoutException("Timeout waiting for variable initialization");
        }
    }

    public interface Condition {
        boolean isFullfilled();
    }
}
