/*
 * One-method test telling, for each item, whether it is filtered.
 */
package com.gartaria.android.core.filter;

public interface Filter<T> {
  boolean isFiltered(T item);
}
