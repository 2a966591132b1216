package com.gartaria.android.device.device.impl.manager.rx;

import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.CONNECTED_TO_DEVICE;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.CONNECTING_TO_DEVICE;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.CREATING_COM_PROTOCOL;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.CREATING_DEVICE;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.DEVICE_REGISTERED;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_END;
import static com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.DeviceManager;
import com.gartaria.android.device.device.impl.manager.RequiredInfo;
import com.gartaria.stubs.TapStandIn;

import io.reactivex.observers.TestObserver;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RxDeviceManagerTest {

  /**
   * Built with Robolectric's application context; created devices are registered in the default
   * DeviceManager, where the first test looks them up.
   */
  private final RxDeviceManager rxManager = new RxDeviceManager(RuntimeEnvironment.getApplication());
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
  public void createFromAFactoryReportsEachStepAndEndsWithTheDevice() throws Exception {
    // test() subscribes and completion is asserted immediately after, so the stream has finished
    // by the time test() returns.
    TestObserver<Event<Object, Object>> events =
        rxManager.create(new SocketProtocolFactory("127.0.0.1", port)).test();

    events.assertComplete();
    List<Object> ids = events.values().stream().map(e -> e.id).collect(Collectors.toList());
    // Ahead of the steps ProtocolDeviceFactory reports, the stream adds creating the communication
    // protocol and creating the device.
    assertEquals(Arrays.asList(CREATING_COM_PROTOCOL, CREATING_DEVICE, CONNECTING_TO_DEVICE,
        CONNECTED_TO_DEVICE, READ_BASIC_DEVICE_INFO_START, READ_BASIC_DEVICE_INFO_END,
        DEVICE_REGISTERED), ids);
    // The device rides on the last event, DEVICE_REGISTERED.
    GartaRiaDevice device = (GartaRiaDevice) events.values().get(ids.size() - 1).payload;
    assertTrue(device.isConnected());
    assertSame(device, DeviceManager.getDefaultInstance().get(RequiredInfo.SERIAL));
  }

  @Test
  public void aRefusedConnectionEndsTheStreamWithTheError() throws Exception {
    // A port bound and released again, so nothing listens on it and the connection is refused.
    int closedPort;
    try (ServerSocket s = new ServerSocket(0)) {
      closedPort = s.getLocalPort();
    }

    // The refusal ends the stream with the ConnectException as its error.
    rxManager.create(new SocketProtocolFactory("127.0.0.1", closedPort)).test()
        .assertError(ConnectException.class);
  }
}
