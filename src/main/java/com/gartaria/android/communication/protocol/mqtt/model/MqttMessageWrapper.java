package com.gartaria.android.communication.protocol.mqtt.model;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * An MQTT message with the topic it arrived on (null for a message still to publish).
 */
public class MqttMessageWrapper {
    private final String topic;
    private final MqttMessage message;

    /**
     * For outgoing messages, whose topic is chosen at publish time by the topic builder.
     */
    public MqttMessageWrapper(MqttMessage message) {
        this(null, message);
    }

    public MqttMessageWrapper(String topic, MqttMessage message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public MqttMessage getMessage() {
        return message;
    }
}
