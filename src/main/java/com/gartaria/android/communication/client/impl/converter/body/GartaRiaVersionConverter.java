/*
 * Parses a GartaRiaVersion from the bytes read as text, and logs the string first so that a bad
 * reply can be traced.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import android.util.Log;

import com.gartaria.android.core.versionning.GartaRiaVersion;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class GartaRiaVersionConverter implements BodyConverter<GartaRiaVersion> {

  private static final String TAG = "GartaRiaVersionConverter";

  private static GartaRiaVersionConverter _instance;

  public static GartaRiaVersionConverter instance() {
    if(_instance == null) {
      _instance = new GartaRiaVersionConverter();
    }
    return _instance;
  }

  @Override
  public GartaRiaVersion decode(byte[] byteBuffer) {
    // Any failure, including null input that makes the String constructor throw, is logged and
    // replaced by the fallback GartaRiaVersion(1, 0, null), so callers get a version object rather
    // than an exception.
    try {
      String versionString = new String(byteBuffer);
      Log.d(TAG, "Decoding GartaRia version string: " + versionString);
      return GartaRiaVersion.Companion.fromString(versionString);
    } catch (Exception e) {
      Log.e(TAG, "Invalid version string. " + e.getMessage(), e);
    }
    return new GartaRiaVersion(1, 0, null);
  }

  @Override
  public byte[] encode(GartaRiaVersion inObjectValue) throws Exception {
    throw new Error("Not implemented yet");
  }
}
