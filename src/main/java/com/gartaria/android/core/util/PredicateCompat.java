package com.gartaria.android.core.util;

/**
 * java.util.function.Predicate stand-in for older Android API levels.
 */
public interface PredicateCompat<T> {
  /**
   * There is a single abstract method, so a lambda can implement it.
   */
  boolean test(T t);
}
