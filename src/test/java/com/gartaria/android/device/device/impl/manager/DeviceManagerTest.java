package com.gartaria.android.device.device.impl.manager;

import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.CONNECTED_TO_DEVICE;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.CONNECTING_TO_DEVICE;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.DEVICE_REGISTERED;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_END;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.device.api.exception.UnknownDeviceException;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.stubs.TapStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

  /**
   * A separate manager, not the default one, so these tests share no registrations with other test
   * classes.
   */
  private final DeviceManager manager = DeviceManager.newInstance();
  private TapStandIn tap;
  private int port;

  @Before
  public void setUp() throws Exception {
    tap = RequiredInfo.standIn();
    port = tap.startTcp();
  }

  @After
  public void tearDown() throws Exception {
    manager.clear();
    tap.stop();
  }

  @Test
  public void createGetAndRemoveWithListeners() throws Exception {
    List<CreateDeviceProgressCode> progress = new ArrayList<>();
    List<GartaRiaDevice> created = new ArrayList<>();
    List<GartaRiaDevice> removed = new ArrayList<>();
    manager.setProgressListener(progress::add);
    // The casts pick which listener interface each method reference implements when passed to
    // addListener.
    manager.addListener((DeviceManager.OnDeviceCreatedListener) created::add);
    manager.addListener((DeviceManager.OnDeviceRemovedListener) removed::add);

    // create opens the protocol itself and reports each step to the progress listener.
    GartaRiaDevice device = manager.create(new SocketProtocol("127.0.0.1", port));

    assertEquals(Arrays.asList(CONNECTING_TO_DEVICE, CONNECTED_TO_DEVICE,
        READ_BASIC_DEVICE_INFO_START, READ_BASIC_DEVICE_INFO_END, DEVICE_REGISTERED), progress);
    assertEquals(Collections.singletonList(device), created);
    assertSame(device, manager.get(RequiredInfo.SERIAL));
    // The only device is also the first connected one.
    assertSame(device, manager.getFirstConnectedDevice());

    manager.remove(device);

    assertEquals(Collections.singletonList(device), removed);
    assertFalse(manager.hasDevice(RequiredInfo.SERIAL));
    // remove returns before disconnecting finishes, so the test waits.
    awaitDisconnected(device);
  }

  @Test
  public void anUnknownTagIsRefused() {
    // The three lookups differ on a missing tag: get throws UnknownDeviceException, getSafely
    // IllegalArgumentException, and getIfExists returns null.
    assertThrows(UnknownDeviceException.class, () -> manager.get("nobody"));
    assertThrows(IllegalArgumentException.class, () -> manager.getSafely("nobody"));
    assertNull(manager.getIfExists("nobody"));
  }

  @Test
  public void aDeviceCreatedUnderATakenTagReplacesTheOlderOne() throws Exception {
    List<GartaRiaDevice> removed = new ArrayList<>();
    manager.addListener((DeviceManager.OnDeviceRemovedListener) removed::add);
    GartaRiaDevice first = connectedDevice();
    GartaRiaDevice second = connectedDevice();

    // create with a tag registers an already connected device under that tag.
    manager.create(first, "door");
    manager.create(second, "door");

    assertSame(second, manager.get("door"));
    // The older device is removed with a removed event, and it ends up disconnected.
    assertEquals(Collections.singletonList(first), removed);
    // Once a tag is given, neither device is registered under its serial.
    assertFalse(manager.hasDevice(RequiredInfo.SERIAL));
    awaitDisconnected(first);
    assertTrue(second.isConnected());
  }

  @Test
  public void clearDisconnectsAndForgetsEveryDevice() throws Exception {
    GartaRiaDevice device = manager.create(connectedDevice());

    manager.clear();

    // Checked without waiting, so clear disconnects before returning.
    assertFalse(device.isConnected());
    assertNull(manager.getIfExists(RequiredInfo.SERIAL));
  }

  /**
   * A device connected outside the manager, for the create overloads that take a device.
   */
  private GartaRiaDevice connectedDevice() throws Exception {
    GartaRiaDevice device =
        GartaRiaDevice.Companion.fromProtocol(new SocketProtocol("127.0.0.1", port));
    device.connect();
    return device;
  }

  /** remove() disconnects on a background thread: waits for it, at most 5 s. */
  private static void awaitDisconnected(GartaRiaDevice device) throws InterruptedException {
    // Polls every 10 ms for at most 5 s.
    long deadline = System.currentTimeMillis() + 5_000;
    while (device.isConnected() && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }
    assertFalse(device.isConnected());
  }
}
