package com.gartaria.android.communication.protocol.ble.rx.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * For retryWhen: resubscribes after delayMillis, at most maxRetries times, then passes the last
 * error on.
 */
public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {
    private final int maxRetries;
    private final long delayMillis;

    /**
     * With maxRetries 0 or below, the first error passes straight on.
     */
    public RetryWithDelay(int maxRetries, long delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> attempts) {
        // One counter per subscription of the retried source.
        int[] retryCount = {0};
        return attempts.flatMap(error -> {
            // With maxRetries 3, the source runs four times: errors 1 to 3 each wait delayMillis,
            // and the fourth error is emitted.
            if (++retryCount[0] <= maxRetries) {
                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
            }
            return Observable.<Long>error(error);
        });
    }
}
