/*
 * Declares a callable that gets an RxJava emitter, may return a value and may throw.
 */
package com.gartaria.android.device.util

import io.reactivex.Emitter

interface CallableWithEmitter<T> {
    @Throws(Throwable::class)
    fun call(emitter: Emitter<T>): T?
}
