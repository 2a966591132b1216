/*
 * Drives GartaRiaClient end to end over a TCP SocketProtocol to a TapStandIn that maps resource
 * paths to byte values. setUp seeds three paths, starts the TapStandIn, builds the client and
 * connects it. Each test then sends Commands and checks both the decoded Response and the bytes
 * the TapStandIn holds. The cases are a missing path, a send after disconnect, AES on both ends,
 * and switching to a second added protocol. tearDown disconnects the client before stopping the
 * TapStandIn.
 */
package com.gartaria.android.communication.client.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.gartaria.android.communication.client.impl.converter.AesCBC128Converter;
import com.gartaria.android.communication.client.impl.converter.body.StringConverter;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory;
import com.gartaria.android.device.api.client.exceptions.CommandExecutionException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.request.MethodType;
import com.gartaria.android.device.api.client.response.DeviceResponseError;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;
import com.gartaria.stubs.TapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** GartaRiaClient over a TCP link to the Tap stand-in, as an app uses it. */
@RunWith(RobolectricTestRunner.class)
public class GartaRiaClientTest {

  /**
   * A new instance per test method, so values written by one test never reach another.
   */
  private final TapStandIn tap = new TapStandIn();
  private GartaRiaClient client;

  @Before
  public void setUp() throws Exception {
    // put returns the TapStandIn, which lets the three seeds chain; the write test later changes
    // /3//14 from +01.
    tap.put("/3//0", bytes("GartaRia")).put("/3//2", bytes("SN-0042")).put("/3//14", bytes("+01"));
    // startTcp runs before the client is built, since its result is handed to SocketProtocol with
    // the loopback address.
    client = DeviceClientFactory.create(new SocketProtocol("127.0.0.1", tap.startTcp()));
    // Set on the client's current protocol before connect; 3000 ms bounds each send.
    client.getComProtocol().getConfiguration().sendTimeoutMillis = 3000;
    client.connect();
  }

  @After
  public void tearDown() throws Exception {
    client.disconnect();
    tap.stop();
  }

  @Test
  public void readsTwoResourcesWritesOneAndReadsItBack() throws Exception {
    assertEquals("GartaRia", client.send(Command.GET("/3//0"), new StringConverter()).body());
    assertEquals("SN-0042", client.send(Command.GET("/3//2"), new StringConverter()).body());

    Command write = new Command(MethodType.PUT, "/3//14", bytes("+02"));
    // send without a converter still yields the result code; 204 Changed is the answer expected
    // for this PUT.
    assertEquals(ResultCode.GARTARIA_204_CHANGED, client.send(write).codeRet());

    assertEquals("+02", client.send(Command.GET("/3//14"), new StringConverter()).body());
    // Reading the TapStandIn's store directly shows the PUT reached the device, not only that the
    // client read back the same value.
    assertArrayEquals(bytes("+02"), tap.get("/3//14"));
  }

  @Test
  public void missingPathGives404ResponseWhoseBodyThrows() throws Exception {
    Response<String> response = client.send(Command.GET("/3//9"), new StringConverter());
    assertEquals(ResultCode.GARTARIA_404_NOT_FOUND, response.codeRet());
    assertFalse(response.isSuccessful());
    // A non-success answer is returned as a Response rather than thrown; only body() raises
    // DeviceResponseError.
    assertThrows(DeviceResponseError.class, response::body);
  }

  @Test
  public void failedExchangeBecomesCommandExecutionExceptionWithItsCause() throws Exception {
    client.disconnect();
    Command read = Command.GET("/3//0");
    // With the link down, the send surfaces as CommandExecutionException, whose cause is the
    // protocol error and which carries the very Command instance (assertSame checks identity).
    CommandExecutionException e = assertThrows(CommandExecutionException.class, () -> client.send(read));
    assertTrue(e.getCause() instanceof ProtocolNotConnectedException);
    assertSame(read, e.getCommand());
  }

  @Test
  public void encryptedExchangeWithTheSameKeyOnBothSides() throws Exception {
    byte[] key = bytes("0123456789abcdef");
    // Each end gets its own converter built from the same 16-byte key; the client switches
    // encryption on only after it has its algorithm.
    tap.useEncryption(aes(key));
    client.setEncryptionAlgo(aes(key));
    client.enableEncryption(true);

    assertEquals("GartaRia", client.send(Command.GET("/3//0"), new StringConverter()).body());
    Command write = new Command(MethodType.PUT, "/3//14", bytes("-05"));
    assertEquals(ResultCode.GARTARIA_204_CHANGED, client.send(write).codeRet());
    assertArrayEquals(bytes("-05"), tap.get("/3//14"));
    // Two encrypted answers: one for the GET and one for the PUT, the only sends made after
    // encryption was enabled.
    assertEquals(2, tap.encryptedAnswers());
  }

  @Test
  public void addedProtocolWaitsUntilChosenThenCarriesTheCommands() throws Exception {
    TapStandIn other = new TapStandIn().put("/3//0", bytes("Other"));
    // Kept so the finally block can disconnect it, because after the switch getComProtocol returns
    // the added protocol instead.
    ComProtocol first = client.getComProtocol();
    try {
      client.addComProtocol(RuntimeEnvironment.getApplication(),
          new SocketProtocolFactory("127.0.0.1", other.startTcp()));
      // The first element of getComProtocols is the newly added protocol, which addComProtocol
      // leaves unconnected, so commands still reach the first TapStandIn.
      ComProtocol added = client.getComProtocols().iterator().next();
      assertFalse(added.isConnected());
      assertEquals("GartaRia", client.send(Command.GET("/3//0"), new StringConverter()).body());

      // Choosing SOCKET and connecting again makes the added protocol current; its TapStandIn
      // answers Other.
      client.useComProtocol(HostProtocol.SOCKET);
      client.connect();
      assertSame(added, client.getComProtocol());
      assertEquals("Other", client.send(Command.GET("/3//0"), new StringConverter()).body());
    } finally {
      first.disconnect();
      other.stop();
    }
  }

  /**
   * A new converter per call, so the client and the TapStandIn never share one instance.
   */
  private static AesCBC128Converter aes(byte[] key) {
    AesCBC128Converter algo = new AesCBC128Converter();
    algo.setKey(key);
    return algo;
  }

  /**
   * UTF-8, so expected values compare byte for byte with what the TapStandIn stores.
   */
  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }
}
