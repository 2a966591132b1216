package com.gartaria.android.core.util;

import java.util.concurrent.TimeoutException;

public class SynchronizeHelper {

    public static long DEFAULT_ACTIVE_WAIT_DELAY = 50;

    public static void waitForNotNull(Object variable, long timeout)
            throws InterruptedException, TimeoutException {
        long slept = 0;
        // The reference is a local copy, so another thread assigning the caller's field never
        // changes it. A null argument always waits the full timeout and then throws.
        while (variable == null && slept < timeout) {
            Thread.sleep(DEFAULT_ACTIVE_WAIT_DELAY);
            slept += DEFAULT_ACTIVE_WAIT_DELAY;
        }
        if (variable == null) {
            throw new TimeoutException("Timeout waiting for variable initialization");
        }
    }

    public static void waitWhile(Condition condition, long timeout)
            throws InterruptedException, TimeoutException {
        long slept = 0;
        while (!condition.isFullfilled() && slept < timeout) {
            Thread.sleep(DEFAULT_ACTIVE_WAIT_DELAY);
            slept += DEFAULT_ACTIVE_WAIT_DELAY;
        }

        // Because it tests elapsed time, a condition that becomes true on the last poll, at or
        // after the timeout, is still reported as a timeout.
        if (slept >= timeout) {
            throw new TimeoutException("Timeout waiting for variable initialization");
        }
    }

    public interface Condition {
        boolean isFullfilled();
    }
}
