package com.gartaria.android.device.device.impl.factory;

import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.CONNECTED_TO_DEVICE;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.CONNECTING_TO_DEVICE;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.DEVICE_REGISTERED;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.ERROR_OCCURRED;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_END;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.DeviceManager;
import com.gartaria.android.device.device.impl.manager.RequiredInfo;
import com.gartaria.stubs.TapStandIn;

import io.reactivex.observers.TestObserver;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolDeviceFactoryTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private TapStandIn tap;
  private int port;

  @Before
  public void setUp() throws Exception {
    tap = RequiredInfo.standIn();
    port = tap.startTcp();
  }

  @After
  public void tearDown() throws Exception {
    DeviceManager.getDefaultInstance().clear();
    tap.stop();
  }

  @Test
  public void createConnectsReadsTagsAndRegistersInOrder() throws Exception {
    ProtocolDeviceFactory factory =
        new ProtocolDeviceFactory(new SocketProtocolFactory("127.0.0.1", port));
    // Subscribed before create so the first event is not missed.
    TestObserver<Object> ids = factory.getEventStreams().map(e -> e.id).test();

    GartaRiaDevice device = factory.create(context);

    // Connect, read the basic info, then register: the events must report this order.
    ids.assertValues(CONNECTING_TO_DEVICE, CONNECTED_TO_DEVICE, READ_BASIC_DEVICE_INFO_START,
        READ_BASIC_DEVICE_INFO_END, DEVICE_REGISTERED);
    assertTrue(device.isConnected());
    // With no tag given, the device's tag is its serial number.
    assertEquals(RequiredInfo.SERIAL, device.getTag());
    assertSame(device, DeviceManager.getDefaultInstance().get(RequiredInfo.SERIAL));
    tap.stop();
    // Read during create: the device answers from what it holds.
    assertEquals("Boiler", device.getAppName());
    assertEquals("2.7.1", device.getFirmwareVersion());
  }

  @Test
  public void aGivenTagKeysTheDeviceInsteadOfItsSerialNumber() throws Exception {
    GartaRiaDevice device =
        new ProtocolDeviceFactory(new SocketProtocolFactory("127.0.0.1", port), "boiler-room")
            .create(context);

    // The given tag replaces the serial as the registration key.
    assertSame(device, DeviceManager.getDefaultInstance().get("boiler-room"));
    // The device is not also registered under its serial.
    assertFalse(DeviceManager.getDefaultInstance().hasDevice(RequiredInfo.SERIAL));
  }

  @Test
  public void asyncTaskCallsBackWithTheDevice() throws Exception {
    AtomicReference<Object> result = new AtomicReference<>();
    // Recorder stores whichever of onSuccess or onError runs.
    AsyncDeviceFactoryTask task = new AsyncDeviceFactoryTask(context, new Recorder(result));

    // execute runs the factory off the test thread, so the result arrives later and has to be
    // awaited.
    task.execute(new ProtocolDeviceFactory(new SocketProtocolFactory("127.0.0.1", port)));

    GartaRiaDevice device = (GartaRiaDevice) await(result);
    assertTrue(device.isConnected());
    assertSame(device, DeviceManager.getDefaultInstance().get(RequiredInfo.SERIAL));
  }

  @Test
  public void aRefusedConnectionGivesTheErrorEventAndTheCallbackError() throws Exception {
    // Binding port 0 and closing the socket leaves a port with no listener, so connecting to it is
    // refused.
    int closedPort;
    try (ServerSocket s = new ServerSocket(0)) {
      closedPort = s.getLocalPort();
    }
    ProtocolDeviceFactory factory =
        new ProtocolDeviceFactory(new SocketProtocolFactory("127.0.0.1", closedPort));
    // Whole events are kept here because the error event's payload is checked.
    TestObserver<Event<Object, Object>> events = factory.getEventStreams().test();
    AtomicReference<Object> result = new AtomicReference<>();

    new AsyncDeviceFactoryTask(context, new Recorder(result)).execute(factory);

    Throwable error = (Throwable) await(result);
    assertTrue(error instanceof ConnectException);
    // Exactly two events: CONNECTING_TO_DEVICE and then ERROR_OCCURRED, with no later step
    // reported.
    events.assertValueCount(2);
    assertEquals(CONNECTING_TO_DEVICE, events.values().get(0).id);
    assertEquals(ERROR_OCCURRED, events.values().get(1).id);
    // The event carries the very throwable passed to onError.
    assertSame(error, events.values().get(1).payload);
    // A failed create leaves no connected device in the default manager.
    assertNull(DeviceManager.getDefaultInstance().getFirstConnectedDevice());
  }

  /** Keeps what onSuccess or onError gave. */
  private static class Recorder implements AsyncDeviceFactoryTask.ICallback {
    /**
     * An AtomicReference because the task may call back on a different thread from the one reading
     * it.
     */
    private final AtomicReference<Object> result;

    Recorder(AtomicReference<Object> result) {
      this.result = result;
    }

    /**
     * Only the outcome matters, so onStart records nothing and a null result still means not
     * finished.
     */
    @Override
    public void onStart() {}

    @Override
    public void onSuccess(GartaRiaDevice device) {
      result.set(device);
    }

    @Override
    public void onError(Throwable error) {
      result.set(error);
    }
  }

  /** Runs the main looper until the task has called back, for at most 10 s. */
  private static Object await(AtomicReference<Object> result) throws InterruptedException {
    // Polls every 10 ms for up to 10 s, idling the main looper each round so posted callbacks run;
    // the final assertion fails with a message instead of returning null.
    long deadline = System.currentTimeMillis() + 10_000;
    while (result.get() == null && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue("no callback within 10 s", result.get() != null);
    return result.get();
  }
}
