package com.gartaria.android.core.converter;

/**
 * Converts an encoded value back into its decoded form.
 */
public interface Decoder<Input, Output> {
  /**
   * Any checked exception may escape, so callers must catch Exception.
   */
  Output decode(Input value) throws Exception;
}
