package com.gartaria.android.device.device.impl.ui;

import static org.junit.Assert.assertEquals;

import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory;
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocol;
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocolFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIUtilTest {

  @Test
  public void aSocketLinkIsDescribedByItsAddress() {
    SocketProtocolFactory factory = new SocketProtocolFactory("127.0.0.1", 5683);

    assertEquals("tcp://127.0.0.1:5683", UIUtil.protocolFactoryToDescription(factory));
    // The created protocol drops the scheme that the factory's label carries.
    assertEquals("127.0.0.1:5683",
        UIUtil.protocolToDescription(factory.create(RuntimeEnvironment.getApplication())));
  }

  @Test
  public void aWifiLinkIsDescribedByItsNetwork() {
    WIFIProtocolFactory factory = new WIFIProtocolFactory(
        WIFIProtocol.createConfiguration("TAP-0042", "WPA", "secret-key"), "127.0.0.1");

    // Only the SSID is shown; neither the security type nor the key appears.
    assertEquals("SSID: TAP-0042",
        UIUtil.protocolToDescription(factory.create(RuntimeEnvironment.getApplication())));
  }
}
