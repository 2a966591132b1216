/*
 * Declares a generic RxJava Single whose subscribeActual, as written, does nothing with the
 * observer it gets.
 */
package com.gartaria.android.communication.protocol.ble.rx.util;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

public class CacheSingle<T> extends Single<T> {
    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {

    }
}
