/*
 * Contract for an engine that emits monitored values as RxJava Observables, with separate streams
 * for values and events, plus controls to pause or stop it.
 */
package com.gartaria.android.device.device.api.monitor;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public interface MonitorEngine<DataType> {

    Observable<DataType> start();

    @NonNull
    Observable<Object> events();

    @NonNull
    Observable<DataType> values();

    Observable<DataType> start(@NonNull Options options);

    void pause();

    void stop();

    class Options {
        long period;
        boolean forceChange;

        public Options(long period, boolean forceChange) {
            this.period = period;
            this.forceChange = forceChange;
        }

        /**
         * Converts to milliseconds; for example, 2 seconds becomes 2000. The constructor stores
         * its period without conversion.
         */
        public void setPeriod(long value, TimeUnit u) {
            this.period = u.toMillis(value);
        }

        public void setForceChange(boolean forceChange) {
            this.forceChange = forceChange;
        }

        public long getPeriod() {
            return period;
        }

        public boolean isForceChange() {
            return forceChange;
        }
    }
}
