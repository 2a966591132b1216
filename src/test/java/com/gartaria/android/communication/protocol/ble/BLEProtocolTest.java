/*
 * Runs GartaRiaDevice over BLEProtocol against TapGatt, which plays the Tap's side of the GATT
 * link under Robolectric shadows and answers from a TapStandIn. setUp seeds the serial number and
 * builds TapGatt before any protocol exists, since TapGatt installs itself as the device's
 * connection interceptor; connect() then builds the protocol and the device. The tests cover the
 * connection steps, refused connections, a missing buffer service, multi-packet writes, an
 * oversized packet and a link the Tap drops mid-request.
 */
package com.gartaria.android.communication.protocol.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gartaria.android.communication.client.impl.converter.RequestConverter;
import com.gartaria.android.communication.client.impl.converter.ResponseConverter;
import com.gartaria.android.communication.protocol.ble.exception.BLEComException;
import com.gartaria.android.communication.protocol.ble.exception.WritePacketIsTooBigException;
import com.gartaria.android.communication.protocol.ble.exception.InvalidGattStatusException;
import com.gartaria.android.device.api.client.exceptions.NotATapDeviceException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.request.MethodType;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.stubs.TapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A GartaRiaDevice over BLEProtocol, to the Tap stand-in behind Robolectric's GATT shadows. */
@RunWith(RobolectricTestRunner.class)
public class BLEProtocolTest {

  private static final String ADDRESS = "00:00:39:aa:bb:01";
  /**
   * Long enough that the reply to a serial-number read is split into several notification packets.
   */
  private static final String SERIAL = "SN-0042-long-enough-for-three-BLE-packets";

  private final TapStandIn tap = new TapStandIn();
  private TapGatt tapGatt;
  private BLEProtocol protocol;
  private GartaRiaDevice device;

  @Before
  public void setUp() throws Exception {
    tap.put("/3//2", SERIAL.getBytes(StandardCharsets.UTF_8));
    tapGatt = new TapGatt(tap, ADDRESS);
  }

  @After
  public void tearDown() {
    // Stops TapGatt's callback thread, discarding callbacks still queued from this test.
    tapGatt.close();
  }

  /**
   * Assigns protocol and device before device.connect(), so a test can inspect both even when the
   * connect throws.
   */
  private void connect() throws Exception {
    protocol = new BLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication());
    // Set before the device connects; 2000 ms bounds the wait for the link.
    protocol.getConfiguration().connectionTimeoutMillis = 2000;
    device = GartaRiaDevice.fromProtocol(protocol);
    device.connect();
  }

  @Test
  public void deviceReadsTheSerialNumberInBlePackets() throws Exception {
    List<Integer> steps = new CopyOnWriteArrayList<>();
    protocol = new BLEProtocolFactory(ADDRESS).create(RuntimeEnvironment.getApplication());
    // Registered before connect so the list starts with the very first step.
    protocol.setConnectionEventListener((step, data) -> steps.add(step));
    device = GartaRiaDevice.fromProtocol(protocol);

    device.connect();
    assertEquals(SERIAL, device.service.device.getSerialNumber().get());
    device.disconnect();

    // One request: the serial read, which TapGatt reassembled from its packets.
    assertEquals(1, tapGatt.requests.size());
    // The first four steps must come in this order; after them, only the presence of
    // SEND_PACKET_CHUNK is checked.
    assertEquals(Arrays.asList(BLEProtocol.StepCode.CONNECT_TO_GATT, BLEProtocol.StepCode.CONNECTED_TO_GATT,
        BLEProtocol.StepCode.SERVICE_DISCOVERED, BLEProtocol.StepCode.READ_CHARACTERISTIC_UPGRADE_APP_INFO),
        steps.subList(0, 4));
    assertTrue(steps.contains(BLEProtocol.StepCode.SEND_PACKET_CHUNK));
    // Disconnect closes the GATT, and a disconnect the app asked for is not flagged as unwanted.
    assertTrue(shadowOf(tapGatt.gatt()).isClosed());
    assertEquals(ConnectionState.DISCONNECTED, device.getConnectionStatus());
    assertFalse(device.isUnwantedDisconnection());
  }

  @Test
  public void connectionRefusedWithGattErrorIsTriedAgain() throws Exception {
    tapGatt.refusedConnections = 2; // one more than the retries allowed
    // connect() assigns device before device.connect() throws, so isConnected can be checked on
    // the failed device.
    assertThrows(InvalidGattStatusException.class, this::connect);
    assertFalse(device.isConnected());

    // One refusal is within the retries allowed, so this connect succeeds after a GATT_ERROR.
    tapGatt.refusedConnections = 1;
    connect();

    assertEquals(SERIAL, device.service.device.getSerialNumber().get());
    // Zero left shows the refused attempt happened before the accepted one.
    assertEquals(0, tapGatt.refusedConnections);
  }

  @Test
  public void deviceWithoutTheBufferServiceIsNotATap() throws Exception {
    tapGatt.without(tapGatt.bufferService);
    // Connecting still succeeds without the buffer service; the missing service surfaces only on
    // the first command.
    connect();

    Exception e = assertThrows(Exception.class, () -> device.service.device.getSerialNumber().get());

    assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof NotATapDeviceException);
    // No packet was written to the GATT.
    assertTrue(tapGatt.packets.isEmpty());
  }

  @Test
  public void requestLongerThanAPacketGoesInSeveralPackets() throws Exception {
    connect();
    byte[] value = new byte[40];
    Arrays.fill(value, (byte) 'x');

    // protocol.send takes the raw APDU, skipping the device service, and returns the raw answer
    // for ResponseConverter.
    Response<?> answer = new ResponseConverter().decode(protocol.send(longRequest(value)));

    assertEquals(ResultCode.GARTARIA_204_CHANGED, answer.codeRet());
    // The TapStandIn stored all 40 bytes, so TapGatt rebuilt the request from its packets in
    // order.
    assertArrayEquals(value, tap.get("/3//2"));
    // More than two packets, each within the BLE write limit.
    assertTrue(tapGatt.packets.size() > 2);
    for (byte[] packet : tapGatt.packets) {
      assertTrue(packet.length <= Constants.MAX_BLE_WRITE_SIZE);
    }
  }

  @Test
  public void packetOverTwentyBytesIsRefusedUnsent() throws Exception {
    connect();
    // The per-packet length without offset now equals the write limit itself, so a packet together
    // with its offset no longer fits.
    protocol.bleConfig.maxPacketLengthWithoutOffset = Constants.MAX_BLE_WRITE_SIZE;

    assertThrows(WritePacketIsTooBigException.class, () -> protocol.send(longRequest(new byte[40])));

    // The refusal comes before writing: no packet reached the GATT.
    assertTrue(tapGatt.packets.isEmpty());
  }

  /** A request of over 40 bytes: it sets the serial number. */
  private static byte[] longRequest(byte[] value) throws Exception {
    // A PUT to the serial-number path; a 40-byte value makes the request span several packets.
    return new RequestConverter().encode(new Command(MethodType.PUT, "/3//2", value));
  }

  @Test
  public void linkDroppedByTheTapEndsThePendingCallAsAnUnwantedDisconnection() throws Exception {
    // Once a full request arrives, TapGatt drops the link with a peer-terminated status instead of
    // answering.
    tapGatt.dropInsteadOfAnswering = true;
    connect();

    long start = System.currentTimeMillis();
    Exception e = assertThrows(Exception.class, () -> device.service.device.getSerialNumber().get());

    assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof BLEComException);
    // The pending call ends in under 5 s.
    assertTrue(System.currentTimeMillis() - start < 5000);
    assertEquals(ConnectionState.DISCONNECTED, device.getConnectionStatus());
    // A link ended by the Tap, unlike device.disconnect(), is flagged as unwanted.
    assertTrue(device.isUnwantedDisconnection());
    assertTrue(shadowOf(tapGatt.gatt()).isClosed());
  }
}
