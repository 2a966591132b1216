package com.gartaria.android.communication.protocol.ble;

public final class R {

  private R() {
  }

  public static final class string {
    private string() {
    }

    public static final int app_name = 2130968577;
  }
}
