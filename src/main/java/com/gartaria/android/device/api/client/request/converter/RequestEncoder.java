/*
 * Names the encoder that turns a Command into the byte array to send.
 */
package com.gartaria.android.device.api.client.request.converter;

import com.gartaria.android.core.converter.Encoder;
import com.gartaria.android.device.api.client.request.Command;

public interface RequestEncoder extends Encoder<Command, byte[]> {
}
