/*
 * Narrows the generic Encoder to encoders whose output is a byte array.
 */
package com.gartaria.android.device.api.client.response;

import com.gartaria.android.core.converter.Encoder;

public interface BodyEncoder<InputType> extends Encoder<InputType, byte[]> {
}
