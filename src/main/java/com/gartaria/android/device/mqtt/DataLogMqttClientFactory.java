package com.gartaria.android.device.mqtt;

import android.net.Uri;
import android.util.Log;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Builds MQTT clients for data logging from the cloud settings stored on the device.
 */
public class DataLogMqttClientFactory {
    private static final String TAG = "DataLogMqttClientFactor";

    private final static String GARTARIA_TOPIC_HEADER = "GartaRia";
    public final static String PATH_ASSET = "AWS";
    private final static String AWS_IOT_CLIENT_KEY_KEYSTORE = "/clientKeyStore";
    private final static String AWS_IOT_ROOT_CA_KEYSTORE = "/caKeyStore";
    private final static String BC_PROVIDER_ID = "BC";
    private final static String TLS_VERSION = "TLSv1.2";
    private final static String TOPIC_GENERAL = "GARTARIA_CLOUD";
    private final static String SUBTOPIC_LOGGING = "/DATALOG";
    private final static String SUBTOPIC_EVENT = "/EVENTLOG";

    /**
     *
     * Create an MQTTClient with the given serverUri, clientId and topic.
     */
    public static GartaRiaMQTTClient create(String serverUri, String clientId, String topic) throws MqttException {
        Log.d(TAG, "Creating mqtt client to " + serverUri + " with client id: " + clientId);
        return new GartaRiaMQTTClient(serverUri, clientId, topic);
    }

    /**
     * Create an MQTTClient with the given scheme.
     *
     * It will try to read its server uri, clientid and topic from it
     * @param device the connected device
     * @param scheme uri's scheme ({@code mqtt} or {@code tcp})
     * @return an MQTTClient with server uri and clientId from the device and topic from its serial number
     */
    public static GartaRiaMQTTClient create(GartaRiaDevice device, String scheme) throws MqttException {
        try {
            // The cloud service name is used as the port. Endpoint "host" with service "1883"
            // gives authority "host:1883".
            String endpoint = device.service.gartaria.getCloudGatewayUrl().get();
            String port = device.service.gartaria.getCloudServiceName().get();
            String clientId = device.service.device.getSerialNumber().get();
            String password = device.service.gartaria.getCloudPassword().get();
            Uri.Builder builder= new Uri.Builder();
            builder.scheme(scheme);
            // The authority is set encoded, so the endpoint and port must already be URI-safe.
            builder.encodedAuthority(endpoint+":"+port);

            // For serial "ABC" the topic is "GARTARIA_CLOUD/ABC/DATALOG".
            String topic = TOPIC_GENERAL + "/" + device.getSerialNumber() + SUBTOPIC_LOGGING;
            GartaRiaMQTTClient mqttClient = create(builder.toString(), clientId, topic);
            // The device serial number is used as both the client id and the MQTT username.
            mqttClient.setCredentials(clientId, password);
            return mqttClient;
        } catch (Exception e) {
            throw new MqttException(e);
        }
    }

    /**
     * Create an MQTTClient using the {@code tcp} schema.
     *
     * It will try to read its server uri, clientid and topic from it
     * @param device the connected device
     * @return an MQTTClient with server uri and clientId from the device and topic from its serial number
     */
    public static GartaRiaMQTTClient create(GartaRiaDevice device) throws MqttException {
        return create(device, "tcp");
    }

    void configureForDevice(GartaRiaClient client) {
        // NOOP
    }
}
