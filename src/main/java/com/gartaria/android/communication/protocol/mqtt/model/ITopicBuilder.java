package com.gartaria.android.communication.protocol.mqtt.model;

import com.gartaria.android.device.api.client.response.Response;

/**
 * Builds the topic on which a response is published.
 */
public interface ITopicBuilder {
    /**
     * Called once per write, with the outgoing bytes wrapped as the response.
     */
    String buildMessageTopic(Response response);
}
