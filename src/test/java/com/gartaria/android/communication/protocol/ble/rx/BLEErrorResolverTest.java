/*
 * Checks BLEErrorResolver.resolve on a bonded Tap. The observable it returns emits the adapter's
 * states as Bluetooth goes off and on again. Afterwards the bond is gone, discovery is off and no
 * broadcast receiver is left registered.
 */
package com.gartaria.android.communication.protocol.ble.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** BLEErrorResolver over Robolectric's Bluetooth adapter and device shadows. */
@RunWith(RobolectricTestRunner.class)
public class BLEErrorResolverTest {

  @Test
  public void resolverUnbondsTheTapAndTurnsTheAdapterOffThenOn() throws Exception {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    BluetoothDevice tap = adapter.getRemoteDevice("00:00:39:AA:BB:04");
    // The shadow device reports a bond, so the resolver has one to remove.
    shadowOf(tap).setCreatedBond(true);
    shadowOf(tap).setBondState(BluetoothDevice.BOND_BONDED);
    BLEPeripheral peripheral = BLEPeripheral.create(RuntimeEnvironment.getApplication(), tap);

    // toList collects every emitted state, and blockingGet waits for completion, so the stream
    // must end.
    Object states = new BLEErrorResolver().resolve(peripheral).toList().blockingGet();

    // Off, then on, in that order.
    assertEquals(Arrays.asList(false, true), states);
    assertTrue(adapter.isEnabled());
    assertEquals(BluetoothDevice.BOND_NONE, tap.getBondState());
    assertFalse(adapter.isDiscovering());
    // No receiver remains registered once the stream has completed.
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
  }
}
