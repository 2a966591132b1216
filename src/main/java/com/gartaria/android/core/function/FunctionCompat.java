package com.gartaria.android.core.function;

/**
 * java.util.function.Function stand-in for older Android API levels.
 */
public interface FunctionCompat<A, R> {
  /**
   * There is a single abstract method, so a lambda or method reference fits.
   */
  R apply(A a);
}
