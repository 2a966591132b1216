package com.gartaria.android.device.api.client.converter.body;

import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.device.api.client.response.BodyEncoder;

/**
 * Converts a typed body to and from the raw bytes of a request or response.
 */
public interface BodyConverter<T> extends BodyEncoder<T>, EncoderDecoder<T, byte[]> {
}
