/*
 * Configuration error raised for a missing app file, naming its absolute path.
 */
package com.gartaria.android.device.webapp.exception;

import java.io.File;

public class AppFileNotFoundException extends InvalidConfigAppException {

  public AppFileNotFoundException(File file) {
    super("App file not found: " + file.getAbsolutePath());
  }
}
