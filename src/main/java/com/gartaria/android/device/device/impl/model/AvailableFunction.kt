/*
 * Holds two boolean feature flags, both false by default, with value-based equality and hashing.
 */
package com.gartaria.android.device.device.impl.model

public class AvailableFunction {
  public var debug: Boolean = false;
  public var dataLog: Boolean = false;
  public constructor()
  public constructor(debug: Boolean = false, dataLog: Boolean = false) {
    this.debug = debug;
    this.dataLog = dataLog;
  }
  public override fun toString(): String {
    return "AvailableFunction[" + "debug: " + debug + ","+ "dataLog: " + dataLog + ",]";
  }
  public override fun equals(other: Any?): Boolean {
    if(this === other) return true;
    if(javaClass != other?.javaClass) return false;
    val o: AvailableFunction = other as AvailableFunction;
    if(debug != o.debug) return false;
    if(dataLog != o.dataLog) return false;

    return true;
  }
  /**
   * Hashes exactly the two flags equals compares, so equal instances hash alike; since both are
   * var, changing one after the object is used as a hash key makes it unfindable.
   */
  public override fun hashCode(): Int {
    return java.util.Objects.hash(debug, dataLog);
  }
  companion object
}
