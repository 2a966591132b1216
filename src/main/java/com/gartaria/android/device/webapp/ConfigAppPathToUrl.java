/*
 * Turns an app configuration string into a URL a web view can load: createFromConfigPath matches
 * the leading marker, strips it and dispatches to one builder for local files, the
 * PATH_GARTARIA_SERVER host, bundled assets or free-form URLs. Local-file builders check existence
 * through assertFileExists, and every failure surfaces as InvalidConfigAppException or a subclass.
 */
package com.gartaria.android.device.webapp;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.webapp.exception.AppFileNotFoundException;
import com.gartaria.android.device.webapp.exception.InvalidConfigAppException;
import com.gartaria.android.device.webapp.exception.NoExternalStorageAvailable;

import java.io.File;
import java.util.Arrays;

public class ConfigAppPathToUrl {

  private static final String TAG = "ConfigAppPathToUrl";
  private static final String PATH_HEADER = "file:///";
  private static final String PATH_GARTARIA = "/GartaRia/";
  private static final String PATH_ASSET = "android_asset/";
  private static final String PATH_HTTP = "http://";
  public static final String PATH_GARTARIA_SERVER = "http://user.cloud.vendor.example/users/";

  /**
   * Markers are matched with startsWith and stripped by their own length, so no marker may be a
   * prefix of another; a value that starts with none of them falls through to the custom-URL
   * builder.
   */
  public static String PATH_PREFIX_ANDROID_ASSET = "$4/";
  public static String PATH_PREFIX_EXTERNAL_STORAGE = "$3/";
  public static String PATH_PREFIX_GARTARIA_SERVER = "$1/";
  public static String PATH_PREFIX_CUSTOM_URL = "$2/";
  public static String PATH_PREFIX_INTERNAL_STORAGE = "$0/";

  public static final String DEFAULT_CUSTOM_URL_SCHEME = "http";

  public static String createFromConfigPath(@NonNull String appConfigUrl) throws
      InvalidConfigAppException {
    if (appConfigUrl == null || appConfigUrl.length() == 0) {
      throw new InvalidConfigAppException("No app configuration provided");
    }
    if (appConfigUrl.startsWith(PATH_PREFIX_INTERNAL_STORAGE)) {
      return createFromInternalStorageDir(
          appConfigUrl.substring(PATH_PREFIX_INTERNAL_STORAGE.length()));
    } else if (appConfigUrl.startsWith(PATH_PREFIX_GARTARIA_SERVER)) {
      // Example: "$1/abc/app.html" becomes PATH_GARTARIA_SERVER followed by "abc/app.html", with
      // no file or network check.
      return createFromGartaRiaServer(appConfigUrl.substring(PATH_PREFIX_GARTARIA_SERVER.length()));
    } else if (appConfigUrl.startsWith(PATH_PREFIX_CUSTOM_URL)) {
      return createFromCustomURL(appConfigUrl.substring(PATH_PREFIX_CUSTOM_URL.length()),
          DEFAULT_CUSTOM_URL_SCHEME);
    } else if (appConfigUrl.startsWith(PATH_PREFIX_EXTERNAL_STORAGE)) {
      return createFromExternalStorageDir(
          appConfigUrl.substring(PATH_PREFIX_EXTERNAL_STORAGE.length()));
    } else if (appConfigUrl.startsWith(PATH_PREFIX_ANDROID_ASSET)) {
      return createFromAndroidAsset(appConfigUrl.substring(PATH_PREFIX_ANDROID_ASSET.length()));
    } else {
      // By default, we're using custom URL
      return createFromCustomURL(appConfigUrl, DEFAULT_CUSTOM_URL_SCHEME);
    }
  }

  private static String createFromInternalStorageDir(final @NonNull String appConfigUrl)
      throws AppFileNotFoundException {
    // Resolves under the primary external storage directory plus "/GartaRia/", and throws
    // AppFileNotFoundException when nothing exists there.
    return PATH_HEADER + assertFileExists(
        Environment.getExternalStorageDirectory() + PATH_GARTARIA + appConfigUrl);
  }

  private static String createFromGartaRiaServer(final @NonNull String appConfigUrl)
      throws AppFileNotFoundException {
    return PATH_GARTARIA_SERVER + appConfigUrl;
  }

  private static String createFromCustomURL(final @NonNull String appConfigUrl,
      String customScheme) throws InvalidConfigAppException {
    try {
      Uri uri = Uri.parse(appConfigUrl);
      // Only a value without a scheme is re-parsed with customScheme and "://" in front; one that
      // already has a scheme is returned as first parsed.
      if (uri.getScheme() == null) {
        Log.d(TAG, "Using default scheme: " + customScheme);
        uri = Uri.parse(customScheme + "://" + appConfigUrl);
      }
      return uri.toString();
    } catch (Exception e) {
      Log.e(TAG, "Cannot parse uri " + appConfigUrl + ": " + e.getMessage(), e);
      throw new InvalidConfigAppException(e.getMessage());
    }
  }

  private static String createFromExternalStorageDir(final @NonNull String appConfigUrl)
      throws NoExternalStorageAvailable, AppFileNotFoundException {
    String storageState = Environment.getExternalStorageState();
    // Any state other than MEDIA_MOUNTED, including read-only, aborts with
    // NoExternalStorageAvailable before the directory list is read.
    if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
      throw new NoExternalStorageAvailable(appConfigUrl);
    }
    String[] extServices = Helper.getExtStorageDirectories();
    if (extServices.length == 0) {
      throw new NoExternalStorageAvailable(appConfigUrl);
    } else {
      Log.i(TAG, "Found external storage dirs: " + Arrays.toString(extServices));
      // Only the first detected directory is used; the remainder is appended to it directly, with
      // no separator inserted.
      final String extServ = extServices[0];
      return PATH_HEADER + assertFileExists(extServ + appConfigUrl);
    }
  }

  /**
   * Shared existence check: returns the absolute path of an existing file or directory, and throws
   * AppFileNotFoundException otherwise.
   */
  public static String assertFileExists(final String url) throws AppFileNotFoundException {
    final File f = new File(url);
    if (!f.exists()) {
      throw new AppFileNotFoundException(f);
    }
    return f.getAbsolutePath();
  }

  private static String createFromAndroidAsset(final @NonNull String appConfigUrl) {
    return PATH_HEADER + PATH_ASSET + appConfigUrl;
  }
}
