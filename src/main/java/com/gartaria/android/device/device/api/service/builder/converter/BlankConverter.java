/*
 * Passes byte-array bodies through unchanged when decoding and when encoding.
 */
package com.gartaria.android.device.device.api.service.builder.converter;

import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class BlankConverter implements BodyConverter<byte[]> {

    @Override
    public byte[] decode(byte[] bytes) throws Exception {
        // Returns the same array instance, not a copy.
        return bytes;
    }

    @Override
    public byte[] encode(byte[] convert) throws Exception {
        return convert;
    }
}
