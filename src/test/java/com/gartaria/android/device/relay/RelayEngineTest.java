/*
 * Runs a RelayEngine between a source link that remote peers reach and a target SocketProtocol to
 * a TapStandIn, then checks each route end to end. A raw TCP client, a WebSocket client and an
 * MQTT peer each send a GET for /3//0 and must get the Tap's 205 answer. RelayServiceInfoModel's
 * counters, its Observer notifications and the IRelayCallback events are checked alongside. The
 * failure tests check the error codes for a Tap that goes away and a source port already taken.
 * start() is the shared setup, and await polls for state that changes while the relay runs.
 */
package com.gartaria.android.device.relay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gartaria.android.communication.client.impl.converter.RequestConverter;
import com.gartaria.android.communication.client.impl.converter.ResponseConverter;
import com.gartaria.android.communication.protocol.mqtt.MQTTProtocol;
import com.gartaria.android.communication.protocol.mqtt.io.MQTTMessageEncoderDecoder;
import com.gartaria.android.communication.protocol.mqtt.model.MQTTMessagePayload;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocol;
import com.gartaria.android.core.algo.crc.CRCEncoderDecoder;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.mqtt.EmbeddedBroker;
import com.gartaria.android.device.relay.mqtt.MQTTRelayMessageEncoderDecoder;
import com.gartaria.android.device.relay.mqtt.MQTTRelayProtocolFactory;
import com.gartaria.android.device.relay.mqtt.MQTTRelayProtocolFactory.MqttRelayInfo;
import com.gartaria.android.device.relay.mqtt.TopicConstants;
import com.gartaria.stubs.TapStandIn;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * RelayEngine between remote clients (TCP, WebSocket, MQTT) and the Tap stand-in over TCP: the
 * answers, the info model's counters and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayEngineTest {

  /**
   * The same serial and net key go into MqttRelayInfo and into topic(), so the remote peer's
   * topics match the relay's.
   */
  private static final String SERIAL = "SN-0001";
  private static final String NET_KEY = "net-key";

  private final TapStandIn tap = new TapStandIn();
  private final RelayServiceInfoModel info = new RelayServiceInfoModel();
  /**
   * Copy-on-write lists, so the test thread can read them while callbacks may still add entries.
   */
  private final List<String> events = new CopyOnWriteArrayList<>();
  private final List<Integer> observedSentCounts = new CopyOnWriteArrayList<>();
  private SocketProtocol target;
  private RelayEngine engine;
  private EmbeddedBroker broker;

  @Before
  public void setUp() throws Exception {
    // The body that request() asks for and assertIsTheDeviceAnswer expects.
    tap.put("/3//0", "GartaRia".getBytes(StandardCharsets.UTF_8));
    // target is only built here; the engine connects it, which start() waits for.
    target = new SocketProtocol("127.0.0.1", tap.startTcp());
    // The model passes itself as the notify argument, so each notification records the sent count
    // at that moment.
    info.addObserver((model, arg) -> observedSentCounts.add(((RelayServiceInfoModel) arg).commandSentToTargetCount));
  }

  @After
  public void tearDown() throws Exception {
    // engine and broker stay null in tests that never create them.
    if (engine != null) {
      engine.stopIgnoreError();
    }
    if (target.isConnected()) {
      target.disconnect();
    }
    tap.stop();
    if (broker != null) {
      broker.close();
    }
  }

  @Test
  public void tcpClientGetsTheDeviceAnswer() throws Exception {
    int port = EmbeddedBroker.freePort();
    start(new SocketProtocol("127.0.0.1", port));

    byte[] answer;
    try (Socket remote = new Socket("127.0.0.1", port)) {
      // A silent relay makes the read throw after 10 s instead of hanging the test.
      remote.setSoTimeout(10_000);
      remote.getOutputStream().write(request());
      InputStream in = remote.getInputStream();
      byte[] buffer = new byte[1024];
      // One read of up to 1024 bytes is taken as the whole answer; copyOf trims the buffer to the
      // count read.
      answer = Arrays.copyOf(buffer, in.read(buffer));
    }

    assertIsTheDeviceAnswer(answer);
    assertCounted();
  }

  @Test
  public void webSocketClientGetsTheDeviceAnswer() throws Exception {
    // A fixed port, unlike the TCP test, so this test needs 8080 free on the host.
    URI uri = URI.create("ws://127.0.0.1:8080");
    start(new WebSocketProtocol(uri));
    BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
    WebSocketClient remote = new WebSocketClient(uri) {
      @Override public void onOpen(ServerHandshake handshake) { }
      @Override public void onMessage(String message) { }
      // Answers come as binary frames; text frames are ignored.
      @Override public void onMessage(ByteBuffer bytes) {
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        answers.add(data);
      }
      @Override public void onClose(int code, String reason, boolean remote) { }
      @Override public void onError(Exception ex) { }
    };
    assertTrue(remote.connectBlocking(10, TimeUnit.SECONDS));
    try {
      remote.send(request());
      // poll returns null after 10 s, which assertIsTheDeviceAnswer reports as no answer.
      assertIsTheDeviceAnswer(answers.poll(10, TimeUnit.SECONDS));
    } finally {
      remote.closeBlocking();
    }
    assertCounted();
  }

  @Test
  public void mqttClientGetsTheDeviceAnswerOnTheAnswerTopic() throws Exception {
    start(mqttSource());
    MqttClient remote = broker.client("remote");
    // Subscribed before the publish so the answer cannot be missed.
    BlockingQueue<MqttMessage> answers = EmbeddedBroker.subscribe(remote, topic(TopicConstants.SUBTOPIC_ANSWER));

    remote.publish(topic(TopicConstants.SUBTOPIC_COMMAND), frame(0x0A0B0C0D, 42, false));

    MQTTMessagePayload answer = unframe(answers.poll(10, TimeUnit.SECONDS));
    remote.disconnect();
    // The answer must carry back the sender and reference ids sent in frame().
    assertEquals(0x0A0B0C0D, answer.getSenderId());
    assertEquals(42, answer.getRequestReferenceId());
    assertIsTheDeviceAnswer(answer.getData());
    assertCounted();
  }

  @Test
  public void mqttRequestWithBadCrcIsRefusedWhenTheCrcIsChecked() throws Exception {
    MQTTProtocol source = mqttSource();
    // Replaces the default encoding with one that checks the CRC layer that frame() appends.
    source.setEncodingAlgo(new MQTTRelayMessageEncoderDecoder(new MQTTMessageEncoderDecoder())
        .setCrcAlgo(new CRCEncoderDecoder()));
    start(source);
    MqttClient remote = broker.client("remote");
    BlockingQueue<MqttMessage> answers = EmbeddedBroker.subscribe(remote, topic(TopicConstants.SUBTOPIC_ANSWER));

    remote.publish(topic(TopicConstants.SUBTOPIC_COMMAND), frame(1, 1, true));
    remote.publish(topic(TopicConstants.SUBTOPIC_COMMAND), frame(2, 2, false));

    // Messages are handled in order: once the good one is answered, the bad one was dropped.
    assertEquals(2, unframe(answers.poll(10, TimeUnit.SECONDS)).getSenderId());
    remote.disconnect();
    // Only the good frame counts as received; the bad one is dropped before the counter.
    assertEquals(1, info.getCommandReceivedByRelayCount());
  }

  @Test
  public void deviceDisconnectingStopsTheRelayWithItsErrorCode() throws Exception {
    start(new SocketProtocol("127.0.0.1", EmbeddedBroker.freePort()));

    // Stopping the Tap cuts the target link while the relay runs.
    tap.stop();

    // onStop() is called after the state is set: wait for both.
    await(() -> info.state == RelayServiceInfoModel.State.STOPPED && events.contains("stop"), "relay stopped");
    assertEquals(RelayErrorCode.DEVICE_DISCONNECTED, info.getLastError().getCode());
  }

  @Test
  public void portAlreadyInUseIsASocketServerError() throws Exception {
    try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      SocketProtocol source = new SocketProtocol("127.0.0.1", busy.getLocalPort());
      // Built directly rather than through start(), which would wait for a RUNNING state this
      // relay never reaches; it is kept in the field so tearDown stops it.
      engine = new RelayEngine(info, source, target, null);

      engine.start();

      await(() -> info.getLastError() != null, "an error");
      assertEquals(RelayErrorCode.SOCKET_SERVER_ERROR, info.getLastError().getCode());
      assertTrue(info.getLastError().getDetail().contains(Integer.toString(busy.getLocalPort())));
      assertFalse(source.isConnected());
    }
  }

  private void start(ComProtocol source) throws Exception {
    engine = new RelayEngine(info, source, target, null);
    // The callback goes in before start() so no early event is missed, since assertCounted expects
    // exactly received then sent.
    engine.setCallback(new IRelayCallback() {
      @Override public void onStop() { events.add("stop"); }
      @Override public void onCommandReceivedFromSource(Command command) { events.add("received"); }
      @Override public void onCommandSentToTarget(Object response) { events.add("sent"); }
    });
    engine.start();
    // Running alone is not enough: both links must be connected before a test sends anything.
    await(() -> info.state == RelayServiceInfoModel.State.RUNNING && source.isConnected() && target.isConnected(),
        "relay running");
  }

  private MQTTProtocol mqttSource() throws Exception {
    // Kept in the field so tearDown closes it.
    broker = new EmbeddedBroker();
    MqttRelayInfo relay = new MqttRelayInfo();
    relay.endpoint = broker.uri();
    // The relay's client id is SERIAL, the same serial topic() builds its topics from.
    relay.clientId = SERIAL;
    relay.netKey = NET_KEY;
    return new MQTTRelayProtocolFactory(relay).create(RuntimeEnvironment.getApplication());
  }

  /** A relay topic as the remote peer knows it: the key comes from the serial and the net key. */
  private static String topic(String subTopic) {
    return TopicConstants.TOPIC_GENERAL + "/" + SERIAL + TopicConstants.TOPIC_SUFFIX + "/"
        + MQTTRelayMessageEncoderDecoder.computeSubTopicKey(SERIAL, NET_KEY) + "/" + subTopic;
  }

  /** Hex text of sender | ref | length | request, then its CRC (damaged when asked). */
  private static MqttMessage frame(int sender, int ref, boolean badCrc) throws Exception {
    MQTTMessagePayload payload = new MQTTMessagePayload();
    payload.setSenderId(sender);
    payload.setRequestReferenceId(ref);
    payload.setData(request());
    // Layers, inner to outer: the payload encoding, then the CRC; unframe() peels them off in
    // reverse.
    byte[] framed = new CRCEncoderDecoder().encode(new MQTTMessageEncoderDecoder().encode(payload));
    if (badCrc) {
      // Flipping the low bit of the last byte makes the frame disagree with its CRC.
      framed[framed.length - 1] ^= 0x01;
    }
    // The wire form is hex text in ASCII, not the raw bytes.
    MqttMessage message = new MqttMessage(Helper.ByteArrayToHexString(framed).getBytes(StandardCharsets.US_ASCII));
    // QoS 1 so the broker delivers it at least once.
    message.setQos(1);
    return message;
  }

  private static MQTTMessagePayload unframe(MqttMessage message) throws Exception {
    // A null here means the poll timed out.
    assertNotNull("no answer", message);
    byte[] framed = Helper.HexStringToByteArray(new String(message.getPayload(), StandardCharsets.US_ASCII));
    return new MQTTMessageEncoderDecoder().decode(new CRCEncoderDecoder().decode(framed));
  }

  private static byte[] request() throws Exception {
    // The same GET for /3//0 goes over every route, so one assertion fits all of them.
    return new RequestConverter().encode(Command.GET("/3//0"));
  }

  private static void assertIsTheDeviceAnswer(byte[] answer) throws Exception {
    assertNotNull("no answer", answer);
    Response<?> response = new ResponseConverter().decode(answer);
    assertEquals(ResultCode.GARTARIA_205_CONTENT, response.codeRet());
    assertArrayEquals("GartaRia".getBytes(StandardCharsets.UTF_8), response.rawBody());
  }

  private void assertCounted() {
    assertEquals(1, info.getCommandReceivedByRelayCount());
    assertEquals(1, info.getCommandSentToTargetCount());
    assertTrue(observedSentCounts.contains(1));
    // An exact list: one received, then one sent, and no stop event.
    assertEquals(Arrays.asList("received", "sent"), events);
  }

  private static void await(BooleanSupplier condition, String what) throws InterruptedException {
    // Polls every 10 ms for up to 10 s; fail() throws, so the loop cannot run past the deadline.
    long deadline = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        fail("No " + what + " within 10 s");
      }
      Thread.sleep(10);
    }
  }
}
