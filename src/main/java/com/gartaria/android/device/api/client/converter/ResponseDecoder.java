package com.gartaria.android.device.api.client.converter;

import com.gartaria.android.core.converter.Decoder;
import com.gartaria.android.device.api.client.response.Response;

/**
 * Turns a raw response frame into a Response; the opposite of ResponseEncoder.
 */
public interface ResponseDecoder extends Decoder<byte[], Response<?>> {
}
