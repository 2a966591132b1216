package com.gartaria.android.device.mqtt;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A Moquette broker on 127.0.0.1 at a free port, anonymous, in memory; and plain Paho peers of it. */
public final class EmbeddedBroker implements AutoCloseable {

  private final Server server = new Server();
  public final int port;

  public EmbeddedBroker() throws IOException {
    // The port is fixed before startServer, so uri() and callers can read it as a final field.
    port = freePort();
    Properties properties = new Properties();
    properties.setProperty("host", "127.0.0.1");
    properties.setProperty("port", Integer.toString(port));
    properties.setProperty("websocket_port", "disabled");
    // Anonymous access lets plain Paho clients connect without credentials; with persistence off,
    // broker state lives only in memory.
    properties.setProperty("allow_anonymous", "true");
    properties.setProperty("persistence_enabled", "false");
    server.startServer(new MemoryConfig(properties));
  }

  public String uri() {
    return "tcp://127.0.0.1:" + port;
  }

  /** The client ids of the clients connected now. */
  public List<String> clientIds() {
    List<String> ids = new ArrayList<>();
    // A snapshot: clients that connect or leave afterwards are not reflected in the returned list.
    for (ClientDescriptor client : server.listConnectedClients()) {
      ids.add(client.getClientID());
    }
    return ids;
  }

  /** A connected Paho client. */
  public MqttClient client(String clientId) throws MqttException {
    // MemoryPersistence keeps Paho's in-flight message state in memory instead of files on disk.
    MqttClient client = new MqttClient(uri(), clientId, new MemoryPersistence());
    client.connect();
    return client;
  }

  /** Subscribes client to topic; the messages arrive in the queue returned. */
  public static BlockingQueue<MqttMessage> subscribe(MqttClient client, String topic) throws MqttException {
    BlockingQueue<MqttMessage> messages = new LinkedBlockingQueue<>();
    // QoS 1 subscription; the callback appends to an unbounded queue, so messages keep their
    // arrival order and tests can poll with a timeout.
    client.subscribe(topic, 1, (t, message) -> messages.add(message));
    return messages;
  }

  public static int freePort() throws IOException {
    // Binding port 0 lets the OS choose a free port; the socket closes on return, leaving that
    // port for the caller to bind.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      return socket.getLocalPort();
    }
  }

  @Override
  public void close() {
    server.stopServer();
  }
}
