package com.gartaria.android.device.device.api;

import com.gartaria.android.core.converter.EncoderDecoder;

/**
 * Gives the converter between values and their body bytes. It may be null for raw byte[] values.
 */
public interface GetBodyConverter<T> {
	/**
	 * Callers must handle null, which means the values are raw byte[] bodies.
	 */
	EncoderDecoder<T, byte[]> getBodyConverter();
}
