package com.gartaria.android.device.device.api.targetvariable;

/**
 * A variable that can be read, written and monitored.
 */
public interface VariableInteraction<DataType> extends Readable<DataType>, Monitorable<DataType> {
  /**
   * Sets the variable's value; a failure surfaces as the thrown exception.
   */
  void write(DataType value) throws Exception;
}
