/*
 * Builds an MQTT client from settings read off a connected device. Four GET commands fetch the
 * broker server, port, topic and serial number as strings. These become the broker URI, the client
 * topic and the client id.
 */
package com.gartaria.android.device.mqtt;

import android.net.Uri;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.device.api.client.exceptions.DeviceClientException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.ResponseError;
import com.gartaria.android.device.device.impl.DecoderMapFactory;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

import org.eclipse.paho.client.mqttv3.MqttException;

public class DeviceMqttClientFactory implements IMqttClientFactory {
    private final GartaRiaDevice gartaRiaDevice;

    public DeviceMqttClientFactory(GartaRiaDevice gartaRiaDevice) {
        this.gartaRiaDevice = gartaRiaDevice;
    }

    @Override
    public GartaRiaMQTTClient create() throws MqttException {
        try {
            final GartaRiaClient client = gartaRiaDevice.getClient();
            // The requests run one after another. The first DeviceClientException or ResponseError
            // stops the rest and is rethrown wrapped in MqttException; other exceptions pass
            // through unwrapped.
            String mqttServer = client.send(Command.GET("/1024//50"), DecoderMapFactory.stringDecoder).body();
            String mqttPort = client.send(Command.GET("/1024//51"), DecoderMapFactory.stringDecoder).body();
            String topic = client.send(Command.GET("/1024//54"), DecoderMapFactory.stringDecoder).body();
            String serialNumber = client.send(Command.GET("/3//2"), DecoderMapFactory.stringDecoder).body();
            Uri.Builder builder= new Uri.Builder();
            builder.scheme("mqtt");
            builder.encodedAuthority(mqttServer+":"+mqttPort);
            // The serial number is the client id; the mqtt scheme becomes tcp in GartaRiaMQTTClient.
            return new GartaRiaMQTTClient(builder.toString(), serialNumber, topic);
        } catch (DeviceClientException e) {
            throw new MqttException(e);
        } catch (ResponseError e) {
            throw new MqttException(e);
        }
    }
}
