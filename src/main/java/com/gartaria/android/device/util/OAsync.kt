/*
 * Wraps a producer lambda or CallableWithEmitter in an RxJava Observable; the async variants run
 * the work on the io scheduler and deliver results on the Android main thread, and the catch-all
 * variants also start the work at once and log errors.
 */
package com.gartaria.android.device.util

import android.annotation.SuppressLint
import android.util.Log
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

open class OAsync {
    companion object {
       @JvmStatic
        fun <T> run (producer: (emitter: Emitter<T>) -> T?): Observable<T> {
            return BehaviorSubject.create<T> { emitter ->
                try {
                    val data: T? = producer(emitter)
                    // A null result skips onNext, so the stream only completes.
                    if(data != null) {
                        emitter.onNext(data)
                    }
                    emitter.onComplete()
                } catch(e: Throwable) {
                    emitter.onError(e)
                }
            }
        }

        @JvmStatic
        fun <T> runAsync (producer: (emitter: Emitter<T>) -> T): Observable<T> {
           return run(producer).subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
        }

        @SuppressLint("CheckResult")
        @JvmStatic
        fun <T> runAsyncCatchAll (producer: (emitter: Emitter<T>) -> T): Observable<T> {
            // Subscribing here starts the work at once; subscribing to the returned observable
            // again runs the producer a second time.
            val observable = runAsync(producer);
            observable.subscribe({
            }) {
                e ->
                Log.w("runAsync", e.message, e)
            }
            return observable
        }

       @JvmStatic
       fun <T> run (callable: CallableWithEmitter<T>): Observable<T> {
            return run(producer = { emitter -> callable.call(emitter) });
        }

        @SuppressLint("CheckResult")
        @JvmStatic
        fun <T> runAsyncCall (fct: CallableWithEmitter<T>): Observable<T> {
            val o = run(fct).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            // Starts the work and logs errors in the same way as runAsyncCatchAll, but for the
            // interface form.
            o.subscribe({}, { e -> Log.w("runAsync", e.message, e) })
            return o
        }
    }

}
