/*
 * Reads a Tap's serial number over Bluetooth classic. TapRfcomm.serve answers on the RFCOMM socket
 * of address 00:11:22:AA:BB:CC, the protocol is built from the same address in lower case, and a
 * GartaRiaDevice connects through that protocol. The test then checks the link type, the address
 * form and the serial, and disconnects.
 */
package com.gartaria.android.communication.protocol.bluetooth;

import static org.junit.Assert.assertEquals;

import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.RequiredInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Bluetooth classic: the Tap over an RFCOMM socket. */
@RunWith(RobolectricTestRunner.class)
public class BTProtocolTest {

  @Test
  public void readsTheTapOverRfcomm() throws Exception {
    ShadowBluetoothSocket link = TapRfcomm.serve(RequiredInfo.standIn(), "00:11:22:AA:BB:CC");
    try {
      // The address as a tag or a user may give it, lower case.
      BTProtocol protocol = new BTProtocolFactory("00:11:22:aa:bb:cc")
          .create(RuntimeEnvironment.getApplication());
      GartaRiaDevice device = GartaRiaDevice.fromProtocol(protocol);
      device.connect();

      assertEquals(HostProtocol.BLUETOOTH, device.getCurrentProtocol().getType());
      // The lower-case address given to the factory comes back in upper case, the form the Tap was
      // served under.
      assertEquals("00:11:22:AA:BB:CC", protocol.getBluetoothDevice().getAddress());
      assertEquals(RequiredInfo.SERIAL, device.service.device.getSerialNumber().get());
      device.disconnect();
    } finally {
      // Closing the Tap's end in finally stops its reading thread even when an assertion fails.
      TapRfcomm.stop(link);
    }
  }
}
