package com.gartaria.android.device.device.api.service.builder;

import com.gartaria.android.device.api.client.response.BodyEncoder;

/**
 * Any call to encode throws Error, so it cannot be used as a working encoder.
 */
public class DefaultBodyEncoder implements BodyEncoder<Object> {
    @Override
    public byte[] encode(Object value) throws Exception {
        throw new Error("Not implemented yet");
    }
}
