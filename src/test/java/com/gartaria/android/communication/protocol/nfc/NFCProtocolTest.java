/*
 * Runs NFCProtocol against the Tap through ShadowTapIsoDep, which hands each transceived APDU to
 * the TapStandIn held in its static field. setUp installs that Tap before building the protocol
 * from a mock ISO-DEP tag, and tearDown clears it. One test reads the serial and checks that the
 * protocol is unusable after disconnect. The other gives the card a different application
 * identifier and expects connect to fail.
 */
package com.gartaria.android.communication.protocol.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.RequiredInfo;
import com.gartaria.stubs.TapStandIn;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** NFCProtocol on its own: APDU exchanges with the Tap through IsoDep. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTapIsoDep.class)
public class NFCProtocolTest {

  private TapStandIn tap;
  private NFCProtocol protocol;

  @Before
  public void setUp() throws Exception {
    tap = RequiredInfo.standIn();
    ShadowTapIsoDep.tap = tap;
    protocol = new NFCProtocolFactory(ShadowTapIsoDep.isoDepTag())
        .create(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    // The field is static, so clearing it keeps one test's Tap from answering in the next.
    ShadowTapIsoDep.tap = null;
  }

  @Test
  public void exchangesApdusWithTheTapThroughIsoDep() throws Exception {
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(protocol);
    device.connect();

    assertEquals(RequiredInfo.SERIAL, device.service.device.getSerialNumber().get());

    device.disconnect();
    assertEquals(ConnectionState.DISCONNECTED, protocol.getConnectionStatus());
    // Once disconnected, even a one-byte write is refused.
    assertThrows(ProtocolNotConnectedException.class, () -> protocol.write(new byte[] {0}));
  }

  @Test
  public void aCardWithoutTheTapApplicationIsRefused() {
    // The card now reports another application identifier; connect must throw an IOException and
    // leave the state at DISCONNECTED.
    tap.cardAid = new byte[] {(byte) 0xA0, 0, 0, 0, 3};

    assertThrows(IOException.class, protocol::connect);
    assertEquals(ConnectionState.DISCONNECTED, protocol.getConnectionStatus());
  }
}
