/*
 * Checks that BLEUtility.resetBTAdapter returns when the adapter turns off but refuses to turn
 * back on. The shadow below replaces enable(). The reset runs on a separate thread with a time
 * limit, so a reset that never ends fails the test instead of hanging it.
 */
package com.gartaria.android.communication.protocol.ble;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** BLEUtility over Robolectric's Bluetooth adapter shadow. */
@RunWith(RobolectricTestRunner.class)
public class BLEUtilityTest {

  /** An adapter that can be turned off but refuses to be turned on, as in airplane mode. */
  @Implements(BluetoothAdapter.class)
  public static class ShadowAdapterThatStaysOff extends ShadowBluetoothAdapter {
    /**
     * Robolectric runs this instead of BluetoothAdapter.enable; returning false leaves the adapter
     * off.
     */
    @Implementation
    @Override
    protected boolean enable() {
      return false;
    }
  }

  @Test
  @Config(shadows = ShadowAdapterThatStaysOff.class)
  public void resetOfAnAdapterThatStaysOffEnds() throws Exception {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // The adapter starts on, so the reset has something to turn off.
    shadowOf(adapter).setEnabled(true);
    ExecutorService caller = Executors.newSingleThreadExecutor();
    try {
      // The 10 s limit on get turns a reset that never returns into a TimeoutException.
      caller.submit(() -> BLEUtility.resetBTAdapter(adapter)).get(10, TimeUnit.SECONDS);
    } finally {
      // shutdownNow interrupts the reset thread if it is still running.
      caller.shutdownNow();
    }

    assertFalse(adapter.isEnabled());
  }
}
