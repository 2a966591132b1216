package com.gartaria.android.device.device.api;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.communication.protocol.ble.BLEProtocolFactory;
import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory;
import com.gartaria.android.device.api.protocol.HostProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
