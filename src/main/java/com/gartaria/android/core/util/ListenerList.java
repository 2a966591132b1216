/*
 * Listeners sit in a copy-on-write list, so each notification walks a snapshot, and adds or
 * removes made during it apply from the next call.
 */
package com.gartaria.android.core.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread-safe list of listeners; notifyListeners calls the adapter once per listener.
 */
public class ListenerList<T> {

  public interface CallAdapter<T> {
    void adapt(T listener);
  }

  private final List<T> listeners = new CopyOnWriteArrayList<>();

  public void add(T listener) {
    listeners.add(listener);
  }

  public boolean remove(T listener) {
    // Drops the first equal entry; false when none matched.
    return listeners.remove(listener);
  }

  public void notifyListeners(CallAdapter<T> adapter) {
    for (T listener : listeners) {
      adapter.adapt(listener);
    }
  }
}
