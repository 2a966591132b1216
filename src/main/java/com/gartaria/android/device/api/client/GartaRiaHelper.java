package com.gartaria.android.device.api.client;

import androidx.annotation.Nullable;

public class GartaRiaHelper {
  private static final String NAME_PREFIX = "GartaRia";

  /**
   * A GartaRia device advertises a name starting with "GartaRia" (any case); a null name is not
   * one.
   */
  public static boolean IsGartaRiaName(@Nullable String name) {
    // The prefix check ignores case, so "gartaria-01" matches; names shorter than the prefix never
    // do.
    return name != null && name.regionMatches(true, 0, NAME_PREFIX, 0, NAME_PREFIX.length());
  }
}
