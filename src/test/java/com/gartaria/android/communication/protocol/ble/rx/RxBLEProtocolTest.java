/*
 * Runs GartaRiaDevice over RxBLEProtocol against TapGatt and a TapStandIn under Robolectric's GATT
 * shadows. Each test builds the protocol from its factory, connects through GartaRiaDevice and
 * reads the serial number. TapGatt flags inject faults: missing services or descriptor, dropped
 * links, callbacks that complete inside the issuing call, and a refused write. Calls that could
 * block run on another thread with a time limit, so a lost callback fails the test instead of
 * hanging it. The last test drives the data characteristic directly to check that only one message
 * is in flight at a time.
 */
package com.gartaria.android.communication.protocol.ble.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gartaria.android.communication.client.impl.converter.RequestConverter;
import com.gartaria.android.communication.client.impl.converter.ResponseConverter;
import com.gartaria.android.communication.protocol.ble.TapGatt;
import com.gartaria.android.communication.protocol.ble.exception.CannotSetCharacteristicNotification;
import com.gartaria.android.communication.protocol.ble.exception.ServiceNotAvailableException;
import com.gartaria.android.communication.protocol.ble.rx.service.Lwm2mService;
import com.gartaria.android.device.api.client.exceptions.CommandExecutionException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.request.MethodType;
import com.gartaria.android.device.api.client.response.ResultCode;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.stubs.TapStandIn;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** A GartaRiaDevice over RxBLEProtocol, to the Tap stand-in behind Robolectric's GATT shadows. */
@RunWith(RobolectricTestRunner.class)
public class RxBLEProtocolTest {

  private static final String ADDRESS = "00:00:39:aa:bb:02";
  private static final String SERIAL = "SN-0042-long-enough-for-three-BLE-packets";

  private final TapStandIn tap = new TapStandIn();
  private TapGatt tapGatt;

  @Before
  public void setUp() {
    tap.put("/3//2", SERIAL.getBytes(StandardCharsets.UTF_8));
    tapGatt = new TapGatt(tap, ADDRESS);
  }

  @After
  public void tearDown() {
    tapGatt.close();
    // Removes any error handler a test installed, so it cannot catch errors from later tests.
    RxJavaPlugins.reset();
  }

  @Test
  public void deviceReadsTheSerialNumberTwiceInARow() throws Exception {
    List<Throwable> undelivered = new CopyOnWriteArrayList<>();
    // Collects errors RxJava could not deliver to any subscriber; the test ends by asserting there
    // were none.
    RxJavaPlugins.setErrorHandler(undelivered::add);
    RxBLEProtocol protocol = new RxBLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication());
    List<RxBLEProtocol.EventType> events = new CopyOnWriteArrayList<>();
    // Subscribed before connect so the first event is seen.
    protocol.getEventStreams().subscribe(event -> events.add(event.id));
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(protocol);

    device.connect();
    assertEquals(SERIAL, device.service.device.getSerialNumber().get());
    ExecutorService background = Executors.newSingleThreadExecutor();
    try {
      // The second read comes from another thread, with a 20 s limit.
      assertEquals(SERIAL, background.submit(() -> device.service.device.getSerialNumber().get())
          .get(20, TimeUnit.SECONDS));
    } finally {
      background.shutdownNow();
    }
    device.disconnect();

    // Two reads make two requests at the Tap.
    assertEquals(2, tapGatt.requests.size());
    // Exactly these four events: neither the reads nor the disconnect add any to the stream seen
    // here.
    assertEquals(Arrays.asList(RxBLEProtocol.EventType.BLUETOOTH_CONNECTING,
        RxBLEProtocol.EventType.BLUETOOTH_CONNECTED,
        RxBLEProtocol.EventType.BLUETOOTH_SERVICE_DISCOVERED,
        RxBLEProtocol.EventType.BLUETOOTH_COMMUNICATION_CHANEL_SETUP), events);
    assertEquals(ConnectionState.DISCONNECTED, device.getConnectionStatus());
    assertEquals(Collections.emptyList(), undelivered);
  }

  @Test
  public void deviceWithoutTheUpgradeServiceUsesNotifications() throws Exception {
    // Without the upgrade service there is no app-info characteristic to read, yet the read still
    // works.
    tapGatt.without(tapGatt.upgradeService);
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(
        new RxBLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication()));

    device.connect();

    assertEquals(SERIAL, device.service.device.getSerialNumber().get());
    device.disconnect();
  }

  @Test
  public void deviceWithoutTheBufferServiceFailsToConnect() throws Exception {
    tapGatt.without(tapGatt.bufferService);
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(
        new RxBLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication()));

    // Here connect itself throws, with ServiceNotAvailableException as the cause, and the device
    // stays disconnected.
    Exception e = assertThrows(Exception.class, device::connect);

    assertTrue(String.valueOf(e), e.getCause() instanceof ServiceNotAvailableException);
    assertEquals(ConnectionState.DISCONNECTED, device.getConnectionStatus());
  }

  @Test
  public void linkDroppedByTheTapEndsThePendingCallAsAnUnwantedDisconnection() throws Exception {
    // Once a full request arrives, TapGatt ends the link with a peer-terminated status instead of
    // answering.
    tapGatt.dropInsteadOfAnswering = true;
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(
        new RxBLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication()));
    device.connect();

    ExecutorService app = Executors.newSingleThreadExecutor();
    try {
      // The read runs on another thread, so the 5 s limit ends the test if the drop never reaches
      // the caller.
      Future<String> call = app.submit(() -> device.service.device.getSerialNumber().get());
      ExecutionException e = assertThrows(ExecutionException.class, () -> call.get(5, TimeUnit.SECONDS));
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof CommandExecutionException);
    } finally {
      app.shutdownNow();
    }
    assertEquals(ConnectionState.DISCONNECTED, device.getConnectionStatus());
    assertTrue(device.isUnwantedDisconnection());
  }

  @Test
  public void tapWithoutTheNotificationDescriptorFailsToConnect() throws Exception {
    // With the descriptor gone there is nothing to write to enable notifications, so connect
    // throws.
    tapGatt.buffer.getDescriptors().clear();
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(
        new RxBLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication()));

    Exception e = assertThrows(Exception.class, device::connect);

    assertTrue(String.valueOf(e), e.getCause() instanceof CannotSetCharacteristicNotification);
  }

  @Test
  public void readsAndWritesThatCompleteBeforeTheCallReturnsStillReachTheCaller() throws Exception {
    // Reads and writes now call back before the issuing call returns; inTime turns a lost callback
    // into a timeout.
    tapGatt.completesAtOnce = true;
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(
        new RxBLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication()));

    assertEquals(SERIAL, inTime(() -> {
      device.connect();
      return device.service.device.getSerialNumber().get();
    }));
  }

  @Test
  public void linkDroppedDuringDiscoveryFailsTheConnectAndTheNextConnectDiscoversAgain() throws Exception {
    // TapGatt clears this flag on the first discovery, so only the first connect loses the link.
    tapGatt.dropOnDiscovery = true;
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(
        new RxBLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication()));

    // inTime surfaces the connect failure as the Future's ExecutionException.
    assertThrows(ExecutionException.class, () -> inTime(() -> {
      device.connect();
      return null;
    }));
    // The second connect must run discovery again and finish within 5 s.
    inTime(() -> {
      device.connect();
      return null;
    });

    assertEquals(SERIAL, device.service.device.getSerialNumber().get());
  }

  @Test
  public void writeRefusedByAndroidLeavesTheLinkFreeForTheNextCommand() throws Exception {
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(
        new RxBLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication()));
    device.connect();

    // The shadow's writeCharacteristic now returns a non-zero result, which the read must raise as
    // an error.
    shadowOf(tapGatt.gatt()).setWriteCharacteristicResult(1);
    assertThrows(Exception.class, () -> device.service.device.getSerialNumber().get());
    // Back to 0, and the next command must get through, showing the refused write left nothing
    // pending.
    shadowOf(tapGatt.gatt()).setWriteCharacteristicResult(0);

    assertEquals(SERIAL, device.service.device.getSerialNumber().get());
  }

  @Test
  public void anotherMessageIsRefusedUntilAllPacketsAreSentAndTheFirstKeepsItsReply() throws Exception {
    RxBLEProtocol protocol = new RxBLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication());
    GartaRiaDevice.fromProtocol(protocol).connect();
    // Used directly, below the device service: writeMessage returns the packets as an Observable,
    // and getNextResponse returns the reply.
    Lwm2mService.DataCharacteristic data = protocol.getDataCharac();
    byte[] request = new RequestConverter().encode(new Command(MethodType.PUT, "/3//2", new byte[40]));

    Observable<byte[]> packets = data.writeMessage(request);
    // Subscribed before any packet goes out, so the reply cannot be missed.
    TestObserver<byte[]> reply = data.getNextResponse().test();
    // A second message is refused as soon as the first is queued, before its packets are even
    // subscribed.
    assertThrows(IllegalStateException.class, () -> data.writeMessage(request));
    // It is also refused after each packet sent; blockingLast drives the sending through to the
    // last packet.
    packets.doOnNext(sent -> assertThrows(IllegalStateException.class, () -> data.writeMessage(request)))
        .blockingLast();

    // The first message still gets its reply within 5 s: 204 Changed for the PUT.
    assertTrue(reply.awaitTerminalEvent(5, TimeUnit.SECONDS));
    assertEquals(ResultCode.GARTARIA_204_CHANGED, new ResponseConverter().decode(reply.values().get(0)).codeRet());
  }

  /** Runs the call on another thread and waits at most 5 s for it. */
  private static <T> T inTime(Callable<T> call) throws Exception {
    // A new executor per call; shutdownNow interrupts the call if the 5 s wait timed out.
    ExecutorService app = Executors.newSingleThreadExecutor();
    try {
      return app.submit(call).get(5, TimeUnit.SECONDS);
    } finally {
      app.shutdownNow();
    }
  }
}
