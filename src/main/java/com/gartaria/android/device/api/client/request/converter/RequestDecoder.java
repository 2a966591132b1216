/*
 * Names the decoder that turns a raw byte array back into a Command.
 */
package com.gartaria.android.device.api.client.request.converter;

import com.gartaria.android.core.converter.Decoder;
import com.gartaria.android.device.api.client.request.Command;

public interface RequestDecoder extends Decoder<byte[], Command> {
}
