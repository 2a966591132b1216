/*
 * Holds one relay message in plain mutable fields. MQTTMessageEncoderDecoder reads these fields to
 * encode and fills them when decoding.
 */
package com.gartaria.android.communication.protocol.mqtt.model;

import com.gartaria.android.core.util.Helper;

/**
 * Relay message: sender id (4 bytes), request reference id (2 bytes) and the APDU.
 */
public class MQTTMessagePayload {
    private int senderId;
    /**
     * Stored as an int but carried in two bytes, so only values from 0 to 65535 survive a round
     * trip through the encoder.
     */
    private int requestReferenceId;
    /**
     * May be null: encode then writes a zero length, and toString prints null.
     */
    private byte[] data;

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public int getRequestReferenceId() {
        return requestReferenceId;
    }

    public void setRequestReferenceId(int requestReferenceId) {
        this.requestReferenceId = requestReferenceId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MQTTMessagePayload{senderId=" + senderId
                + ", requestReferenceId=" + requestReferenceId
                + ", data=" + (data != null ? Helper.ByteArrayToHexString(data) : "null") + '}';
    }
}
