/*
 * Holds one app config path and resolves it to a URL via ConfigAppPathToUrl, either throwing on
 * failure or substituting a default.
 */
package com.gartaria.android.device.webapp;

import androidx.annotation.NonNull;

import com.gartaria.android.device.webapp.exception.InvalidConfigAppException;

public class AppPathParser {

  private final String appPath;

  public AppPathParser(@NonNull String appPath) {
    this.appPath = appPath;
  }

  public String getType() {
    // Returns the three-character prefix, e.g. "$4/" from "$4/index.html"; a shorter path throws.
    return appPath.substring(0, 3);
  }

  public String getURL() throws InvalidConfigAppException {
    return ConfigAppPathToUrl.createFromConfigPath(appPath);
  }

  public String getURLWithDefault(String defaultValue) {
    try {
      return ConfigAppPathToUrl.createFromConfigPath(appPath);
    } catch (InvalidConfigAppException e) {
      return defaultValue;
    }
  }
}
