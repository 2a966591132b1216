/*
 * Wraps a Paho MqttAsyncClient in mostly blocking calls: connect, disconnect and subscribe wait
 * for their tokens before returning, while publish hands back the delivery token without waiting.
 * The options collected through setCredentials apply to each later connect, and both publish
 * methods connect first when the client is down.
 */
package com.gartaria.android.communication.protocol.mqtt;

import com.gartaria.android.device.api.client.response.Response;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Arrays;

/**
 * Paho client bound to one server, one client id and one default publish topic.
 * The {@code mqtt://} and {@code mqtts://} schemes are rewritten to Paho's {@code tcp://} and
 * {@code ssl://}.
 */
public class GartaRiaMQTTClient {

    private final MqttAsyncClient client;
    private final String topic;
    private final MqttConnectOptions options = new MqttConnectOptions();

    public GartaRiaMQTTClient(String uri, String clientId, String topic) throws MqttException {
        // MemoryPersistence keeps in-flight QoS state only in memory, so that state is lost with
        // the process.
        this.client = new MqttAsyncClient(toPahoUri(uri), clientId, new MemoryPersistence());
        this.topic = topic;
    }

    static String toPahoUri(String uri) {
        if (uri.startsWith("mqtt://")) {
            return "tcp://" + uri.substring("mqtt://".length());
        } else if (uri.startsWith("mqtts://")) {
            return "ssl://" + uri.substring("mqtts://".length());
        }
        return uri;
    }

    /**
     * A null password leaves any earlier password in the options. The user name is always set as
     * given, including null.
     */
    public void setCredentials(String user, String password) {
        options.setUserName(user);
        if (password != null) {
            options.setPassword(password.toCharArray());
        }
    }

    public void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    public void connect() throws MqttException {
        client.connect(options).waitForCompletion();
    }

    public void disconnect() throws MqttException {
        client.disconnect().waitForCompletion();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * Every topic gets the same QoS; the QoS array is filled to match the length of the topics
     * array.
     */
    public void subscribe(String[] topics, int qos) throws MqttException {
        int[] qosList = new int[topics.length];
        Arrays.fill(qosList, qos);
        client.subscribe(topics, qosList).waitForCompletion();
    }

    /**
     * Publishes the response body on the default topic, connecting first if needed.
     */
    public IMqttDeliveryToken publish(Response response, int qos) throws MqttException {
        // The payload is the response's rawBody bytes; only the QoS is set, so the other message
        // flags keep Paho's defaults.
        MqttMessage message = new MqttMessage(response.rawBody());
        message.setQos(qos);
        return publish(topic, message);
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message) throws MqttException {
        if (!client.isConnected()) {
            // Connecting here blocks until the broker answers, so the first publish can take as
            // long as a full connect.
            connect();
        }
        return client.publish(topic, message);
    }

    public String getTopic() {
        return topic;
    }

    public String getServerUri() {
        return client.getServerURI();
    }
}
