/*
 * Mutable set of five boolean permission flags, all false by default, with field-by-field text
 * output and equality.
 */
package com.gartaria.android.device.device.impl.model

public class AclEntry {
  public var create: Boolean = false;
  public var delete: Boolean = false;
  public var execute: Boolean = false;
  public var write: Boolean = false;
  public var read: Boolean = false;
  public constructor()
  /**
   * Every flag defaults to false, so callers name only the permissions they grant, e.g.
   * AclEntry(read = true, write = true).
   */
  public constructor(create: Boolean = false, delete: Boolean = false, execute: Boolean = false, write: Boolean = false, read: Boolean = false) {
    this.create = create;
    this.delete = delete;
    this.execute = execute;
    this.write = write;
    this.read = read;
  }
  public override fun toString(): String {
    // That example prints AclEntry[create: false,delete: false,execute: false,write: true,read:
    // true,], with a comma before the closing bracket.
    return "AclEntry[" + "create: " + create + ","+ "delete: " + delete + ","+ "execute: " + execute + ","+ "write: " + write + ","+ "read: " + read + ",]";
  }
  /**
   * Entries are equal only with the exact same runtime class and all five flags matching.
   */
  public override fun equals(other: Any?): Boolean {
    if(this === other) return true;
    if(javaClass != other?.javaClass) return false;
    val o: AclEntry = other as AclEntry;
    if(create != o.create) return false;
    if(delete != o.delete) return false;
    if(execute != o.execute) return false;
    if(write != o.write) return false;
    if(read != o.read) return false;

    return true;
  }
  companion object
}
