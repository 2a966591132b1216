package com.gartaria.android.core.converter;

/**
 * Converts an input value into its encoded form.
 */
public interface Encoder<Input, Output> {
  /**
   * Any checked exception may escape, so callers must catch Exception.
   */
  Output encode(Input value) throws Exception;
}
