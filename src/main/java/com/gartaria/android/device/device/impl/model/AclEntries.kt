/*
 * Mutable holder for a list of AclEntry values whose equality compares the lists element by
 * element in order.
 */
package com.gartaria.android.device.device.impl.model

import java.util.ArrayList

public class AclEntries {
  public var items: ArrayList<AclEntry> = ArrayList();
  public constructor()
  /**
   * The given list is stored as is, so later changes by the caller show through; a call with no
   * argument resolves to the no-arg constructor and keeps the empty default.
   */
  public constructor(items: ArrayList<AclEntry> = ArrayList()) {
    this.items = items;
  }
  public override fun toString(): String {
    return "AclEntries[" + "items: " + items.toString() + ",]";
  }
  /**
   * Equal only when the other object has the exact same runtime class and equal items.
   */
  public override fun equals(other: Any?): Boolean {
    if(this === other) return true;
    if(javaClass != other?.javaClass) return false;
    val o: AclEntries = other as AclEntries;
    if(items != o.items) return false;

    return true;
  }
  companion object
}
