package com.gartaria.android.device.device.api.targetvariable;

/**
 * Anything whose current DataType value can be read.
 */
public interface Readable<DataType> {
  /**
   * May block or fail. Monitors call it repeatedly to poll the value.
   */
  DataType read() throws Exception;
}
