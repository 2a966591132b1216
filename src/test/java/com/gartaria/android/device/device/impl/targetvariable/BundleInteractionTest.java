/*
 * Reads bundles through getTargetBundles() from a TapStandIn over local TCP and checks how a reply
 * is decoded into VariableData items or refused. One test builds a valid bundle with
 * putBundleVariable. The other two place raw reply bytes at a bundle's path so the decoder's
 * failure types show.
 */
package com.gartaria.android.device.device.impl.targetvariable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.config.Bundle;
import com.gartaria.android.device.device.impl.config.VariableConfig;
import com.gartaria.android.device.device.impl.model.BundleData;
import com.gartaria.android.device.device.impl.model.VariableData;
import com.gartaria.stubs.TapStandIn;

import org.eclipse.leshan.tlv.TlvException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** device.targetBundles: a bundle's values read as LwM2M TLV, through GartaRiaDevice and the Tap stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BundleInteractionTest {

  private final TapStandIn tap = new TapStandIn();
  private GartaRiaDevice device;

  @Before
  public void setUp() throws Exception {
    device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", tap.startTcp()));
    device.connect();
  }

  @After
  public void tearDown() throws Exception {
    device.disconnect();
    tap.stop();
  }

  @Test
  public void bundleReadIntoItsItemsWithUnconfiguredOnesRaw() throws Exception {
    // Bundle 3 holds variables 10, 11 and 12; variable 13 lives in bundle 4 and must not appear in
    // the read.
    tap.putBundleVariable(3, 10, new byte[] {0x3F, (byte) 0xC0, 0, 0})
        .putBundleVariable(3, 11, new byte[] {0, 0, 0, 42})
        .putBundleVariable(3, 12, new byte[] {1, 2})
        .putBundleVariable(4, 13, new byte[] {9});
    // Only 10 (FLOAT) and 11 (UINT) are configured; 12 is left out to test what happens to an id
    // with no config.
    Bundle config = new Bundle(3, "env", 100).add(VariableConfig.FLOAT(10)).add(VariableConfig.UINT(11));

    BundleData data = device.getTargetBundles().add(config).get("env").read();

    // Keyed by id, so the assertions do not depend on the order getVariables() returns.
    Map<Integer, Object> items = new HashMap<>();
    for (VariableData<?> item : data.getVariables()) {
      items.put(item.getId(), item.getValue());
    }
    // Three items: the unconfigured 12 is kept rather than dropped, and 13 from bundle 4 is
    // absent.
    assertEquals(3, items.size());
    assertEquals(1.5f, items.get(10));
    assertEquals(42, items.get(11));
    // With no config the value comes back as the raw bytes, cast to byte[].
    assertArrayEquals(new byte[] {1, 2}, (byte[]) items.get(12));
  }

  @Test
  public void replyThatIsNotValidTlvIsRefused() {
    // A resource value with a one-byte id that announces 3 bytes of value but carries one.
    tap.put("/1028/5/1", new byte[] {(byte) 0xC3, 0x01, 0x00});
    // Added by name and id alone; reading bundle 5 fetches /1028/5/1, the path loaded above.
    BundleInteraction bundle = device.getTargetBundles().add("broken", 5).get("broken");
    assertThrows(TlvException.class, bundle::read);
  }

  @Test
  public void replyWithTwoTopLevelTlvsIsRefused() {
    // Two resource values (id 1 and id 2, one byte each) side by side, not one bundle instance.
    tap.put("/1028/6/1", new byte[] {(byte) 0xC1, 0x01, 0x07, (byte) 0xC1, 0x02, 0x08});
    BundleInteraction bundle = device.getTargetBundles().add("flat", 6).get("flat");
    // The TLVs themselves parse, so the refusal is an IllegalArgumentException about their shape,
    // not a TlvException.
    assertThrows(IllegalArgumentException.class, bundle::read);
  }
}
