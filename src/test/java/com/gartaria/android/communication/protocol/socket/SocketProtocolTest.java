/*
 * Drives SocketProtocol over TCP to a TapStandIn on the loopback address and records each state
 * change as "before>now". The tests cover a requested connect and disconnect seen through a
 * GartaRiaClient, a refused connection, a link the Tap drops, and a message the Tap pushes
 * unasked. Only the dropped link counts as an unwanted disconnection.
 */
package com.gartaria.android.communication.protocol.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.communication.client.impl.converter.ResponseConverter;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.stubs.TapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Connection states, their listeners and pushed messages of the TCP link to the Tap stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocketProtocolTest {

  private final TapStandIn tap = new TapStandIn();
  /**
   * Thread-safe because the drop in the peer-closed test is reported from a thread other than the
   * test's, which reads the list.
   */
  private final List<String> changes = new CopyOnWriteArrayList<>();

  @Before
  public void setUp() {
    // The push test expects this value back as the body of the pushed message.
    tap.put("/3//0", "GartaRia".getBytes(StandardCharsets.UTF_8));
  }

  @After
  public void tearDown() throws Exception {
    tap.stop();
  }

  @Test
  public void connectAndDisconnectReachTheClientListener() throws Exception {
    SocketProtocol protocol = new SocketProtocol("127.0.0.1", tap.startTcp());
    GartaRiaClient client = new GartaRiaClient(protocol);
    client.addOnConnectionStatusChangeListener((now, before) -> changes.add(before + ">" + now), true);

    client.connect();
    assertTrue(client.isConnected());
    client.disconnect();

    // Three transitions in order: the request, the open link, then the requested close.
    assertEquals(Arrays.asList("DISCONNECTED>CONNECTING", "CONNECTING>CONNECTED", "CONNECTED>DISCONNECTED"),
        changes);
    assertEquals(ConnectionState.DISCONNECTED, client.getConnectionState());
    assertFalse(protocol.isUnwantedDisconnection());
  }

  @Test
  public void refusedConnectionThrowsAndEndsDisconnected() throws Exception {
    int closedPort;
    // Binding to port 0 gets a free port, and closing the socket at once leaves nothing listening
    // there, so the connect below is refused.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      closedPort = s.getLocalPort();
    }
    SocketProtocol protocol = new SocketProtocol("127.0.0.1", closedPort);
    protocol.addOnConnectionStatusChangeListener((now, before) -> changes.add(before + ">" + now));

    assertThrows(IOException.class, protocol::connect);

    // A failed attempt goes from CONNECTING straight back to DISCONNECTED, never through
    // CONNECTED.
    assertEquals(Arrays.asList("DISCONNECTED>CONNECTING", "CONNECTING>DISCONNECTED"), changes);
    assertFalse(protocol.isConnected());
    assertFalse(protocol.isUnwantedDisconnection());
  }

  @Test
  public void linkClosedByThePeerIsAnUnwantedDisconnection() throws Exception {
    SocketProtocol protocol = new SocketProtocol("127.0.0.1", tap.startTcp());
    protocol.connect();
    // Added after connect, so the list holds only the transition caused by the Tap closing its
    // end.
    protocol.addOnConnectionStatusChangeListener((now, before) -> changes.add(before + ">" + now));

    tap.stop();
    // Polls every 10 ms for up to 5 s; if nothing arrives, the equality check below fails on the
    // empty list.
    long deadline = System.currentTimeMillis() + 5000;
    // The listeners hear of the change just after the state is set: wait for them.
    while (changes.isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }

    assertEquals(Arrays.asList("CONNECTED>DISCONNECTED"), changes);
    assertTrue(protocol.isUnwantedDisconnection());
  }

  @Test
  public void messagePushedUnaskedReachesTheMessageListeners() throws Exception {
    SocketProtocol protocol = new SocketProtocol("127.0.0.1", tap.startTcp());
    BlockingQueue<byte[]> pushed = new LinkedBlockingQueue<>();
    // Registered before connect, so no pushed message can arrive before the listener is in place.
    protocol.addOnMessageListener(pushed::add);
    protocol.connect();
    try {
      // Decoding the pushed bytes gives code 205 and the "GartaRia" body stored in setUp.
      tap.push("/3//0");
      byte[] message = pushed.poll(5, TimeUnit.SECONDS);
      assertNotNull(message);
      Response<?> notification = new ResponseConverter().decode(message);
      assertEquals(ResultCode.GARTARIA_205_CONTENT, notification.codeRet());
      assertEquals("GartaRia", new String(notification.rawBody(), StandardCharsets.UTF_8));
    } finally {
      protocol.disconnect();
    }
  }
}
