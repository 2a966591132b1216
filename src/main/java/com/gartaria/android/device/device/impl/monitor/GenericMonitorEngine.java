/*
 * Polls a Callable on a fixed RxJava interval and publishes, through a BehaviorSubject, each
 * pulled value that differs from the previous one, or every value when the options force change;
 * pull failures go out as items on a separate events subject. The subjects, the interval and the
 * polling runnable are created lazily and shared by start, pause and stop. pause only cancels the
 * interval subscription, so a later start resumes with the same runnable, interval and last value.
 * stop also completes both subjects and clears all state, so the next start builds everything
 * afresh.
 */
package com.gartaria.android.device.device.impl.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.device.device.api.monitor.MonitorEngine;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class GenericMonitorEngine<DataType> implements MonitorEngine<DataType> {
  @NonNull
  private final Callable<DataType> puller;
  @NonNull
  private MonitorEngine.Options defaultOptions;

  @Nullable
  private BehaviorSubject<DataType> values;
  @Nullable
  private Disposable intervalSubscription;
  @Nullable
  private Flowable<Long> interval;
  @Nullable
  private BehaviorSubject<Object> events;
  @Nullable
  private Runnable runnable;
  /**
   * Last value published, compared with equals to skip unchanged pulls; null until the first
   * non-null value.
   */
  @Nullable
  private DataType prevValue;

  public GenericMonitorEngine(@NonNull Callable<DataType> puller) {
    this.puller = puller;
    this.defaultOptions = new Options(1000L, false);
  }

  public GenericMonitorEngine<DataType> setDefaultOptions(
      @NonNull Options defaultOptions) {
    this.defaultOptions = defaultOptions;
    return this;
  }

  @Override
  public Observable<DataType> start() {
    return start(defaultOptions);
  }

  @Override
  public Observable<DataType> start(@NonNull Options options) {

    // Options are captured only when the runnable is built, so a second start with different
    // options keeps the first period and force flag until stop.
    if (runnable == null) {
      runnable = () -> {
        try {
          DataType value = puller.call();
          if (options.isForceChange() || (prevValue == null && value != null)
              || (prevValue != null && !prevValue.equals(value))) {
            notifyValueChange(value);
            prevValue = value;
          }
        } catch (Throwable error) {
          // Errors go out as ordinary items, not through onError, so a failed pull neither ends
          // the events stream nor stops the polling.
          notifyPullingError(error);
        }
      };
    }
    if (values == null) {
      values = BehaviorSubject.create();
    }
    if (events == null) {
      events = BehaviorSubject.create();
    }
    if (interval == null) {
      interval = Flowable.interval(options.getPeriod(), TimeUnit.MILLISECONDS);
    }
    // Guarding on the subscription makes repeated start calls return the same stream without
    // stacking extra pollers.
    if (intervalSubscription == null) {
      // Held here, as stop may null the field while a tick runs.
      Runnable pull = runnable;
      intervalSubscription = interval.subscribeOn(Schedulers.io())
          .subscribe((Long tick) -> {
            pull.run();
          });
    }
    return values();
  }

  @Override
  public void stop() {
    pause();
    runnable = null;
    // Forgotten, so the next start emits the current value to the new subject.
    prevValue = null;
    if (interval != null) {
      interval = null;
    }
    if (values != null) {
      values.onComplete();
      values = null;
    }
    if (events != null) {
      events.onComplete();
      events = null;
    }
  }

  @Override
  public void pause() {
    if (intervalSubscription != null) {
      intervalSubscription.dispose();
      intervalSubscription = null;
    }
  }

  @NonNull
  @Override
  public Observable<DataType> values() {
    if (values == null) {
      values = BehaviorSubject.create();
    }
    return values;
  }

  @NonNull
  @Override
  public Observable<Object> events() {
    if (events == null) {
      events = BehaviorSubject.create();
    }
    return events;
  }




  private void notifyValueChange(DataType value) {
    // Read once, as stop may null the field from another thread.
    BehaviorSubject<DataType> values = this.values;
    if (values == null) {
      return;
    }
    values.onNext(value);
  }

  private void notifyPullingError(Throwable error) {
    BehaviorSubject<Object> events = this.events;
    if (events == null) {
      return;
    }
    events.onNext(error);
  }
}
