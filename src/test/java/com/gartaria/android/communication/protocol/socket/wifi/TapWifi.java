package com.gartaria.android.communication.protocol.socket.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** Test glue: the phone's Wi-Fi, as ShadowWifiManager holds it. */
public final class TapWifi {

  private TapWifi() {}

  public static ShadowWifiManager wifi() {
    // The shadow of this test's application WifiManager; Robolectric resets it for each test.
    return shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class));
  }

  /** The phone is on the network named ssid. */
  public static void onNetwork(String ssid) {
    // ShadowWifiInfo builds the WifiInfo whose SSID is set below.
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID(ssid);
    wifi().setConnectionInfo(info);
  }

  /**
   * Plays the system joining a network: once an app enables one, within 5 s, the phone is on
   * it. Returns where the configuration of that network will be.
   */
  public static AtomicReference<WifiConfiguration> joinWhenEnabled() {
    AtomicReference<WifiConfiguration> joined = new AtomicReference<>();
    Thread thread = new Thread(() -> {
      // After 5 s the thread gives up and the returned reference stays null.
      long deadline = System.currentTimeMillis() + 5_000;
      while (System.currentTimeMillis() < deadline) {
        // Polled every 10 ms; the pair's first value is the network id passed to enableNetwork.
        Pair<Integer, Boolean> enabled = wifi().getLastEnabledNetwork();
        if (enabled != null) {
          WifiConfiguration configuration = wifi().getWifiConfiguration(enabled.first);
          joined.set(configuration);
          // The configuration's SSID may be in double quotes; onNetwork takes the bare name.
          onNetwork(configuration.SSID.replace("\"", ""));
          return;
        }
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          // An interrupt ends the thread early with nothing joined.
          return;
        }
      }
    }, "Wi-Fi join");
    // Daemon, so a thread still polling cannot keep the test JVM alive.
    thread.setDaemon(true);
    thread.start();
    return joined;
  }
}
