package com.gartaria.android.device.device.api.service.builder;

import com.gartaria.android.device.api.client.response.BodyEncoder;

import java.nio.ByteBuffer;

/**
 * Encodes a body that has no dedicated converter: a byte[] is sent as it is, a ByteBuffer as its
 * backing array and a String as its bytes. Any other type is refused.
 */
public class DefaultBodyEncoder implements BodyEncoder<Object> {
    @Override
    public byte[] encode(Object value) throws Exception {
        if (value instanceof byte[]) {
            return (byte[]) value;
        } else if (value instanceof ByteBuffer) {
            return ((ByteBuffer) value).array();
        } else if (value instanceof String) {
            return ((String) value).getBytes();
        }
        throw new IllegalArgumentException(
                "No default body encoding for " + (value == null ? "null" : value.getClass().getName()));
    }
}
