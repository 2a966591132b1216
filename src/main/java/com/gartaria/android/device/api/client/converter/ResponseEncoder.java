package com.gartaria.android.device.api.client.converter;

import com.gartaria.android.core.converter.Encoder;
import com.gartaria.android.device.api.client.response.Response;

/**
 * Serializes a Response into the byte frame a device would send.
 */
public interface ResponseEncoder extends Encoder<Response<?>, byte[]> {
}
