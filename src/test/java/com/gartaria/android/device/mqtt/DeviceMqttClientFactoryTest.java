/*
 * Checks that DeviceMqttClientFactory builds its client from values the device serves. A
 * TapStandIn supplies broker host, port, topic and serial, and an EmbeddedBroker with a second
 * subscriber confirms where the published response lands and under which client id.
 */
package com.gartaria.android.device.mqtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.stubs.TapStandIn;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The device's own MQTT client, built from the server, port, topic and serial the device holds. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMqttClientFactoryTest {

  @Test
  public void createdClientReachesTheBrokerTheDeviceNames() throws Exception {
    TapStandIn tap = new TapStandIn();
    try (EmbeddedBroker broker = new EmbeddedBroker()) {
      // The port is stored as decimal text, and the broker must exist first so its port is known.
      tap.put("/1024//50", "127.0.0.1".getBytes(StandardCharsets.UTF_8))
          .put("/1024//51", Integer.toString(broker.port).getBytes(StandardCharsets.UTF_8))
          .put("/1024//54", "site/7/events".getBytes(StandardCharsets.UTF_8))
          .put("/3//2", "SN-0009".getBytes(StandardCharsets.UTF_8));
      GartaRiaDevice device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", tap.startTcp()));
      device.connect();
      MqttClient cloud = broker.client("cloud");
      // Subscribing before the publish matters, because a non-retained message sent with no
      // subscriber is not kept.
      BlockingQueue<MqttMessage> messages = EmbeddedBroker.subscribe(cloud, "site/7/events");

      GartaRiaMQTTClient client = new DeviceMqttClientFactory(device).create();
      // waitForCompletion blocks until Paho finishes the publish; the payload checked below is the
      // response body alone, {42}.
      client.publish(new Response<>(ResultCode.GARTARIA_205_CONTENT, new byte[] {42}), 1).waitForCompletion();

      MqttMessage message = messages.poll(10, TimeUnit.SECONDS);
      assertNotNull(message);
      assertArrayEquals(new byte[] {42}, message.getPayload());
      assertEquals("tcp://127.0.0.1:" + broker.port, client.getServerUri());
      // The serial served at /3//2 becomes the client id the broker lists.
      assertTrue(broker.clientIds().contains("SN-0009"));
      client.disconnect();
      cloud.disconnect();
      device.disconnect();
    } finally {
      // In finally so the Tap port is released even when an assertion fails; the broker has
      // already closed with the try block.
      tap.stop();
    }
  }
}
