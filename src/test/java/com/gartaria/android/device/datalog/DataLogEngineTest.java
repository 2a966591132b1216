/*
 * Runs DataLogEngine against a TapStandIn reached over TCP and an EmbeddedBroker playing the
 * cloud. setUp stores the serial and the broker's address on the Tap, connects a GartaRiaDevice,
 * and subscribes a separate client to the serial's DATALOG topic so that published packets land in
 * a queue. Each test queues packets on the Tap and starts the engine with a limit. It then reads
 * what the broker got, waits for the AsyncTask to finish and checks what the listener recorded.
 */
package com.gartaria.android.device.datalog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;

import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.mqtt.DataLogMqttClientFactory;
import com.gartaria.android.device.mqtt.EmbeddedBroker;
import com.gartaria.stubs.TapStandIn;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** DataLogEngine publishing the Tap stand-in's data-log packets to the cloud broker it names. */
@RunWith(RobolectricTestRunner.class)
public class DataLogEngineTest {

  private static final String SERIAL = "SN-0007";
  private static final byte[] FIRST = {1, 2, 3};
  private static final byte[] SECOND = {4, 5, 6, 7};

  private final TapStandIn tap = new TapStandIn();
  private final Heard heard = new Heard();
  private EmbeddedBroker broker;
  private GartaRiaDevice device;
  private MqttClient cloud;
  private BlockingQueue<MqttMessage> published;

  @Before
  public void setUp() throws Exception {
    broker = new EmbeddedBroker();
    // /1024//12 and /1024//61 hold the broker's host and port as text; the unreachable-host test
    // overrides the port alone.
    tap.put("/3//2", SERIAL.getBytes(StandardCharsets.UTF_8))
        .put("/1024//12", "127.0.0.1".getBytes(StandardCharsets.UTF_8))
        .put("/1024//61", Integer.toString(broker.port).getBytes(StandardCharsets.UTF_8))
        .put("/1024//29", "cloud-secret".getBytes(StandardCharsets.UTF_8));
    device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", tap.startTcp()));
    device.connect();
    cloud = broker.client("cloud");
    // Subscribing before any engine runs means no published packet is missed.
    published = EmbeddedBroker.subscribe(cloud, "GARTARIA_CLOUD/" + SERIAL + "/DATALOG");
  }

  @After
  public void tearDown() throws Exception {
    cloud.disconnect();
    if (device.isConnected()) {
      device.disconnect();
    }
    tap.stop();
    broker.close();
  }

  @Test
  public void queuedPacketsArriveInOrderAndTheEngineStopsAtItsLimit() throws Exception {
    // Three packets against a limit of 2: the first two go out and the third stays on the Tap,
    // which the packet count of 1 confirms.
    tap.queueDataLogPacket(FIRST).queueDataLogPacket(SECOND).queueDataLogPacket(new byte[] {8});
    DataLogEngine engine = engine(2);

    engine.execute();

    assertArrayEquals(FIRST, next().getPayload());
    assertArrayEquals(SECOND, next().getPayload());
    finish(engine);
    assertTrue(heard.stopped);
    assertEquals(1, (int) device.service.datalog.getPacketCount().get());
    assertEquals(List.of(), heard.errors);
    assertEquals(2, heard.sent.size());
    assertArrayEquals(FIRST, heard.sent.get(0).rawBody());
    assertArrayEquals(SECOND, heard.sent.get(1).rawBody());
  }

  @Test
  public void unreachableCloudHostIsReportedToTheListener() throws Exception {
    // Nothing listens on a free port, so the broker connection fails and the upload error reaches
    // the listener together with the first packet.
    tap.put("/1024//61", Integer.toString(EmbeddedBroker.freePort()).getBytes(StandardCharsets.UTF_8))
        .queueDataLogPacket(FIRST);
    DataLogEngine engine = engine(1);

    engine.execute();

    finish(engine);
    assertTrue(heard.stopped); // the failed upload cancels the task
    assertTrue(heard.errors.get(0) instanceof MqttException);
    assertArrayEquals(FIRST, heard.errorPackets.get(0).rawBody());
  }

  @Test
  public void emptyQueueMakesTheEngineWaitForTheNextPacket() throws Exception {
    DataLogEngine engine = engine(2);

    engine.execute();
    // A count of 0 shows the engine has seen the empty queue, so the packet queued next must be
    // fetched while the engine waits.
    await(() -> heard.counts.contains(0));
    tap.queueDataLogPacket(FIRST);

    assertArrayEquals(FIRST, next().getPayload());
    finish(engine);
    // With one packet against a limit of 2, the task must still end and report onStop without
    // errors.
    assertTrue(heard.stopped);
    assertEquals(List.of(), heard.errors);
  }

  private DataLogEngine engine(int limit) throws MqttException {
    DataLogEngine engine = new DataLogEngine()
        .setDeviceClient(device)
        .setMqttClient(DataLogMqttClientFactory.create(device))
        .setLimit(limit);
    engine.setListener(heard);
    return engine;
  }

  private MqttMessage next() throws InterruptedException {
    // Waits up to 15 s for each message; a null result fails with "nothing published".
    MqttMessage message = published.poll(15, TimeUnit.SECONDS);
    assertNotNull("nothing published", message);
    return message;
  }

  /** Idles the main looper until the task has finished, as onPostExecute/onCancelled run there. */
  private static void finish(DataLogEngine engine) throws InterruptedException {
    await(() -> {
      // Idling on every pass also runs callbacks that were posted after the previous check.
      shadowOf(getMainLooper()).idle();
      return engine.getStatus() == AsyncTask.Status.FINISHED;
    });
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Checks every 10 ms and fails the test once 15 s pass with the condition still false.
    long deadline = System.currentTimeMillis() + 15_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        fail("Not within 15 s");
      }
      Thread.sleep(10);
    }
  }

  /**
   * Lists are copy-on-write and stopped is volatile because the engine reports from its background
   * thread while the test thread reads them.
   */
  private static final class Heard implements DataLogEngine.Listener {
    final List<Integer> counts = new CopyOnWriteArrayList<>();
    final List<Exception> errors = new CopyOnWriteArrayList<>();
    final List<Response> errorPackets = new CopyOnWriteArrayList<>();
    final List<Response> sent = new CopyOnWriteArrayList<>();
    volatile boolean stopped;

    /**
     * Packets from the device are not recorded; only sent packets, counts, errors and the stop
     * are.
     */
    @Override public void onPacketFromDevice(Response response) { }
    @Override public void onPacketSent(Response response) { sent.add(response); }
    @Override public void onPacketCountUpdate(int count) { counts.add(count); }

    @Override
    public void onUploadPacketError(Exception exception, Response packet) {
      errors.add(exception);
      errorPackets.add(packet);
    }

    @Override
    public void onGetNextPacketError(Exception exception, Response packet) {
      errors.add(exception);
    }

    @Override public void onStop() { stopped = true; }
  }
}
