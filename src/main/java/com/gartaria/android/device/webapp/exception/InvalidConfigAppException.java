/*
 * Checked exception for an unusable app configuration; every message gets the prefix "Bad file
 * path configuration: ".
 */
package com.gartaria.android.device.webapp.exception;

public class InvalidConfigAppException extends Exception {

  public InvalidConfigAppException(String message) {
    super("Bad file path configuration: " + message);
  }
}
