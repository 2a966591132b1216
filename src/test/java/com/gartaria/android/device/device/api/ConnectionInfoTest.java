/*
 * Checks that ConnectionInfo values and a BLE protocol factory survive being written to and read
 * back from an Android Parcel, using Robolectric so the framework Parcel works in a JVM test. Each
 * test builds a value, passes it through roundTrip and compares the copy with equals. The
 * Bluetooth and Wi-Fi case also compares hashCode, so equals and hashCode must still agree after
 * the trip.
 */
package com.gartaria.android.device.device.api;

import static org.junit.Assert.assertEquals;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.communication.protocol.ble.BLEProtocolFactory;
import com.gartaria.android.communication.protocol.bluetooth.BTProtocolFactory;
import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory;
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocolFactory;
import com.gartaria.android.device.api.protocol.HostProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionInfoTest {

  @Test
  public void aConnectionInfoComesBackEqualFromAParcel() {
    ConnectionInfo<SocketProtocolFactory> info =
        new ConnectionInfo<>(HostProtocol.SOCKET, new SocketProtocolFactory("127.0.0.1", 5683));

    assertEquals(info, roundTrip(info));
  }

  @Test
  public void aBleFactoryComesBackEqualFromAParcel() {
    BLEProtocolFactory factory = new BLEProtocolFactory("aa:bb:cc:dd:ee:ff");

    assertEquals(factory, roundTrip(factory));
  }

  @Test
  public void bluetoothAndWifiConnectionInfosComeBackEqualFromAParcel() {
    WifiConfiguration network = new WifiConfiguration();
    // WifiConfiguration expects a UTF-8 SSID wrapped in double quotes, so the quotes are part of
    // the value that must come back equal.
    network.SSID = "\"TAP-0042\"";
    for (ConnectionInfo<?> info : List.of(
        new ConnectionInfo<>(HostProtocol.BLUETOOTH, new BTProtocolFactory("aa:bb:cc:dd:ee:ff")),
        new ConnectionInfo<>(HostProtocol.WIFI, new WIFIProtocolFactory(network, "127.0.0.1")))) {
      Parcelable back = roundTrip(info);

      assertEquals(info, back);
      assertEquals(info.hashCode(), back.hashCode());
    }
  }

  /**
   * Writes the value with writeParcelable, which puts the class name before the fields, and
   * rewinds to position 0 so the read starts at that name. It then reads the value back with the
   * class loader of the value's own class. The parcel is recycled in finally, even when the read
   * throws.
   */
  private static Parcelable roundTrip(Parcelable value) {
    Parcel parcel = Parcel.obtain();
    try {
      parcel.writeParcelable(value, 0);
      parcel.setDataPosition(0);
      return parcel.readParcelable(value.getClass().getClassLoader());
    } finally {
      parcel.recycle();
    }
  }
}
