/*
 * Connects WIFIProtocol to a TapStandIn listening on WIFIProtocol.TAP_TCP_PORT of the loopback
 * address, with the phone's Wi-Fi state set through TapWifi. When the phone is already on the
 * network that the configuration names, the device connects and reads the serial. When the phone
 * is on another network and adding one fails, connect throws ConnectionException and the protocol
 * stays DISCONNECTED.
 */
package com.gartaria.android.communication.protocol.socket.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.exception.ConnectionException;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.RequiredInfo;
import com.gartaria.stubs.TapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Wi-Fi: join the Tap's network, then TCP to the Tap on its fixed port. */
@RunWith(RobolectricTestRunner.class)
public class WIFIProtocolTest {

  private TapStandIn tap;

  @Before
  public void setUp() throws Exception {
    tap = RequiredInfo.standIn();
    // A fixed port, not the free one startTcp() picks elsewhere, because the factory is given only
    // a configuration and a host.
    tap.startTcp(WIFIProtocol.TAP_TCP_PORT);
  }

  @After
  public void tearDown() throws Exception {
    tap.stop();
  }

  @Test
  public void onTheTapsNetworkReadsTheTapOverTcp() throws Exception {
    TapWifi.onNetwork("Tap-0042");
    WIFIProtocol protocol = new WIFIProtocolFactory(
        WIFIProtocol.createConfiguration("Tap-0042", "WPA", "secret"), "127.0.0.1")
        .create(RuntimeEnvironment.getApplication());
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(protocol);

    device.connect();

    assertEquals("Tap-0042", protocol.getSSID());
    assertEquals(RequiredInfo.SERIAL, device.service.device.getSerialNumber().get());
    device.disconnect();
  }

  @Test
  public void aNetworkThePhoneCannotAddFailsTheConnection() {
    TapWifi.onNetwork("Home");
    // Makes the shadow's network adding fail, so the phone cannot move from "Home" to the Tap's
    // network.
    TapWifi.wifi().setAddNetworkFailure();
    WIFIProtocol protocol = new WIFIProtocolFactory(
        WIFIProtocol.createConfiguration("Tap-0042", "WPA", "secret"), "127.0.0.1")
        .create(RuntimeEnvironment.getApplication());

    assertThrows(ConnectionException.class, protocol::connect);
    assertEquals(ConnectionState.DISCONNECTED, protocol.getConnectionStatus());
  }
}
