package com.gartaria.android.device.webapp.clientapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gartaria.android.communication.client.impl.converter.RequestConverter;
import com.gartaria.android.communication.client.impl.converter.ResponseConverter;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.stubs.TapStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** A page's raw link to the Tap stand-in through WebViewComProtocolAdapter: hex frames in, JSON out. */
@RunWith(RobolectricTestRunner.class)
public class WebViewComProtocolAdapterTest {

  private static final byte[] SERIAL = "SN-0042".getBytes(StandardCharsets.UTF_8);

  private final TapStandIn tap = new TapStandIn();
  private GartaRiaDevice device;
  private WebViewComProtocolAdapter adapter;
  private String frame;

  @Before
  public void setUp() throws Exception {
    tap.put("/3//2", SERIAL);
    device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", tap.startTcp()));
    device.getClient().getComProtocol().getConfiguration().sendTimeoutMillis = 3000;
    adapter = new WebViewComProtocolAdapter(device.getClient());
    // A GET of "/3//2" encoded by RequestConverter and turned into a hex string, which is the form
    // adapter.send() takes.
    frame = Helper.ByteArrayToHexString(new RequestConverter().encode(Command.GET("/3//2")));
  }

  @After
  public void tearDown() throws Exception {
    device.getClient().disconnect();
    tap.stop();
  }

  @Test
  public void pageConnectsSendsFrameAndDisconnects() throws Exception {
    assertEquals("{\"type\":\"json\",\"payload\":true}", adapter.connect());
    assertEquals("{\"type\":\"json\",\"payload\":true}", adapter.isConnected());
    assertEquals("{\"type\":\"json\",\"payload\":\"CONNECTED\"}", adapter.getConnectionState());

    // A "bytes" reply carries the device's response frame as hex, so it is decoded back through
    // HexStringToByteArray and ResponseConverter.
    JSONObject answer = new JSONObject(adapter.send(frame));
    assertEquals("bytes", answer.getString("type"));
    Response<?> response = new ResponseConverter().decode(Helper.HexStringToByteArray(answer.getString("payload")));
    assertEquals(ResultCode.GARTARIA_205_CONTENT, response.codeRet());
    assertArrayEquals(SERIAL, response.rawBody());

    assertEquals("{\"type\":\"json\",\"payload\":true}", adapter.disconnect());
    assertEquals("{\"type\":\"json\",\"payload\":false}", adapter.isConnected());
  }

  @Test
  public void sendOnClosedLinkAnswersErrorPayload() throws Exception {
    // Nothing connected the link, so send fails; the adapter reports this as an "error" reply
    // whose payload has code 0 and a non-empty message, instead of throwing.
    JSONObject answer = new JSONObject(adapter.send(frame));

    assertEquals("error", answer.getString("type"));
    assertEquals(0, answer.getJSONObject("payload").getInt("code"));
    assertFalse(answer.getJSONObject("payload").getString("message").isEmpty());
  }
}
