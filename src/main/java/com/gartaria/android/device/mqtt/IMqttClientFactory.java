/*
 * Builds a configured GartaRiaMQTTClient; building it may fail with Paho's MqttException.
 */
package com.gartaria.android.device.mqtt;

import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Builds a configured MQTT client.
 */
public interface IMqttClientFactory {
    GartaRiaMQTTClient create() throws MqttException;
}
