/*
 * Carries the AbstractComProtocol link over MQTT through GartaRiaMQTTClient. write encodes the
 * bytes with encodingAlgo, publishes them on a built topic and waits for delivery. read waits for
 * an answer that comes later through onMessageArrived, which decodes each message on a
 * single-thread dispatcher and passes its data to onReceived. The encoding algorithm and the topic
 * builder must be set before connecting and writing, because write and the message handler call
 * them directly.
 */
package com.gartaria.android.communication.protocol.mqtt;

import android.util.Log;

import com.gartaria.android.communication.protocol.mqtt.model.ITopicBuilder;
import com.gartaria.android.communication.protocol.mqtt.model.MQTTMessagePayload;
import com.gartaria.android.communication.protocol.mqtt.model.MqttMessageWrapper;
import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.protocol.AbstractComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Link over an MQTT broker: messages arriving on the subscribed topics are decoded and, unless a
 * send is waiting for its answer, handed to the message listeners; write publishes on the topic
 * built by the topic response builder.
 */
public class MQTTProtocol extends AbstractComProtocol {

    private static final String TAG = "MQTTProtocol";
    private static final int SUBSCRIBE_QOS = 1;

    private final GartaRiaMQTTClient client;
    private EncoderDecoder<MQTTMessagePayload, MqttMessageWrapper> encodingAlgo;
    private ITopicBuilder topicResponseBuilder;
    /**
     * Empty until subscribeToTopics is called; _connect subscribes only when the array holds at
     * least one topic.
     */
    private String[] topics = new String[0];
    // Paho completes publish tokens on its callback thread, so messages are handled elsewhere
    private ExecutorService dispatcher;

    public MQTTProtocol(GartaRiaMQTTClient client) {
        this.client = client;
    }

    public void setEncodingAlgo(EncoderDecoder<MQTTMessagePayload, MqttMessageWrapper> encodingAlgo) {
        this.encodingAlgo = encodingAlgo;
    }

    public void setTopicResponseBuilder(ITopicBuilder topicResponseBuilder) {
        this.topicResponseBuilder = topicResponseBuilder;
    }

    /**
     * The topics are subscribed on connect (at once when already connected).
     */
    public void subscribeToTopics(String[] topics) throws MqttException {
        this.topics = topics;
        if (client.isConnected()) {
            client.subscribe(topics, SUBSCRIBE_QOS);
        }
    }

    public String getServerUri() {
        return client.getServerUri();
    }

    @Override
    protected void _connect() throws Exception {
        // A new executor is created for each connection because _disconnect shuts down the
        // previous one. Its single thread handles messages in the order they arrive.
        dispatcher = Executors.newSingleThreadExecutor();
        // The callback is installed before connect and subscribe, so it is in place for the first
        // message.
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.w(TAG, "Connection lost: " + cause);
                // Only the state changes here; the dispatcher keeps running until _disconnect
                // shuts it down.
                setConnectionStatus(ConnectionState.DISCONNECTED);
            }

            @Override
            public void messageArrived(final String topic, final MqttMessage message) {
                // Handing the message off here instead of handling it inline leaves Paho's thread
                // free to complete the publish token that write waits on.
                dispatcher.execute(new Runnable() {
                    @Override
                    public void run() {
                        onMessageArrived(topic, message);
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client.connect();
        if (topics.length > 0) {
            client.subscribe(topics, SUBSCRIBE_QOS);
        }
    }

    private void onMessageArrived(String topic, MqttMessage message) {
        byte[] data;
        // A message that fails to decode is logged and dropped, so one bad message neither stops
        // the dispatcher nor ends the connection.
        try {
            data = encodingAlgo.decode(new MqttMessageWrapper(topic, message)).getData();
        } catch (Exception e) {
            Log.e(TAG, "Dropping message on " + topic + ": " + e.getMessage(), e);
            return;
        }
        onReceived(data);
    }

    @Override
    protected void _disconnect() throws Exception {
        // Disconnect is skipped when the link is already down, for example after connectionLost.
        // The finally block shuts the dispatcher down even if disconnect throws; shutdown still
        // lets queued messages run.
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } finally {
            if (dispatcher != null) {
                dispatcher.shutdown();
            }
        }
    }

    @Override
    public void write(byte[] data) throws Exception {
        if (!isConnected()) {
            throw new ProtocolNotConnectedException();
        }
        // clearAnswers runs before the publish, so a reply to this message, which can come only
        // after the message is published, arrives after the clearing.
        clearAnswers();
        MQTTMessagePayload payload = new MQTTMessagePayload();
        payload.setData(data);
        MqttMessageWrapper wrapper = encodingAlgo.encode(payload);
        // The topic is built from a Response that wraps the raw data, not from the encoded
        // message.
        String topic = topicResponseBuilder.buildMessageTopic(new Response<Void>(data));
        // Waiting on the token keeps write from returning before Paho reports the message
        // delivered.
        client.publish(topic, wrapper.getMessage()).waitForCompletion();
    }

    @Override
    public byte[] read() throws Exception {
        // Blocks in awaitAnswer until onMessageArrived hands in data.
        return awaitAnswer();
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.MQTT;
    }
}
