/*
 * Builds the fixed reply topic for one relay client. The serial and net key are hashed once in the
 * constructor, and that sub-key is reused for every message; serial "S" with sub-key "K" gives
 * "GARTARIA_DEV/S_DEV/K/ANSWER".
 */
package com.gartaria.android.device.relay.mqtt;

import androidx.annotation.NonNull;

import com.gartaria.android.communication.protocol.mqtt.model.ITopicBuilder;
import com.gartaria.android.device.api.client.response.Response;

public class AnswerTopicBuilder implements ITopicBuilder {

    private final String subTopicNetKey;
    private String        serialNumber;

    AnswerTopicBuilder( @NonNull String serialNumber,
                        @NonNull String netKey ) {
        this.serialNumber = serialNumber;
        this.subTopicNetKey = MQTTRelayMessageEncoderDecoder.computeSubTopicKey( this.serialNumber, netKey );
    }

    @Override
    public String buildMessageTopic( Response response ) {
        return TopicConstants.TOPIC_GENERAL
                + "/" + serialNumber
                + TopicConstants.TOPIC_SUFFIX
                + "/" + subTopicNetKey
                + "/" + TopicConstants.SUBTOPIC_ANSWER;
    }

}
