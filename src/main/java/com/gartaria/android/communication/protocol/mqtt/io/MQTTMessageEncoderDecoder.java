/*
 * Converts between MQTTMessagePayload and bytes in the header layout given above. encode and
 * decode handle the fields in the same order and with the same widths, so each mirrors the other.
 */
package com.gartaria.android.communication.protocol.mqtt.io;

import com.gartaria.android.communication.protocol.mqtt.model.MQTTMessagePayload;
import com.gartaria.android.core.converter.EncoderDecoder;

import java.nio.ByteBuffer;

/**
 * Layout (big endian): sender id 4 | request reference id 2 | APDU length 4 | APDU.
 */
public class MQTTMessageEncoderDecoder implements EncoderDecoder<MQTTMessagePayload, byte[]> {

    private static final int HEADER_LENGTH = 4 + 2 + 4;

    @Override
    public byte[] encode(MQTTMessagePayload payload) {
        byte[] data = payload.getData() != null ? payload.getData() : new byte[0];
        // Example: a 3-byte APDU gives 10 + 3 = 13 bytes, and a null APDU gives the bare 10-byte
        // header with length 0. The reference id is cut to its low 16 bits.
        return ByteBuffer.allocate(HEADER_LENGTH + data.length)
                .putInt(payload.getSenderId())
                .putShort((short) payload.getRequestReferenceId())
                .putInt(data.length)
                .put(data)
                .array();
    }

    @Override
    public MQTTMessagePayload decode(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        MQTTMessagePayload payload = new MQTTMessagePayload();
        payload.setSenderId(buffer.getInt());
        // The mask undoes sign extension, so the two bytes 0xFFFF read back as 65535, not -1.
        payload.setRequestReferenceId(buffer.getShort() & 0xFFFF);
        // A length larger than the bytes left makes get throw BufferUnderflowException, and a
        // negative length throws NegativeArraySizeException. Bytes after the APDU are ignored.
        byte[] data = new byte[buffer.getInt()];
        buffer.get(data);
        payload.setData(data);
        return payload;
    }
}
