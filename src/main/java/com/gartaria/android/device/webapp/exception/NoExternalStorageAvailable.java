/*
 * Configuration failure raised when external storage is unavailable; its message is always the
 * same fixed text.
 */
package com.gartaria.android.device.webapp.exception;

public class NoExternalStorageAvailable extends InvalidConfigAppException {

  public NoExternalStorageAvailable(String filepath) {
    super("External storage is not available");
  }
}
