/*
 * HashMap from call names to body converters. map chains puts and replaces an earlier converter
 * registered under the same name. getDecoder casts without a check and returns null for an unknown
 * name.
 */
package com.gartaria.android.device.device.api.service.builder;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.client.converter.body.BodyConverter;

import java.util.HashMap;

public class DecoderMap extends HashMap<String, BodyConverter> {
	public DecoderMap() {
		super();
	}

	public DecoderMap map(@NonNull String call, @NonNull BodyConverter converter) {
		put(call, converter);
		return this;
	}

	@NonNull
	public <ResultType> BodyConverter<ResultType> getDecoder(String call) {
		return get(call);
	}

}
