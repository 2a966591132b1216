/*
 * Applies one method argument to a RequestBuilder, either as a named path parameter or as the
 * request body. Both handlers refuse a null value with IllegalArgumentException.
 */
package com.gartaria.android.device.device.api.service.builder;

import androidx.annotation.Nullable;

import com.gartaria.android.device.api.client.response.BodyEncoder;

abstract class ParameterHandler<T> {

	abstract void apply(RequestBuilder builder, @Nullable T value) throws Exception;

	static final class Path<T> extends ParameterHandler<T> {
		private final String name;

		Path(String name) {
			this.name = ReflexionUtility.checkNotNull(name, "name == null");
		}

		void apply(RequestBuilder builder, @Nullable T value) throws Exception {
			if (value == null) {
				throw new IllegalArgumentException(
						"Path parameter \"" + this.name + "\" value must not be null."
				);
			} else {
				// The value is passed as its toString text; for example, an Integer 7 becomes "7".
				builder.addPathParam(this.name, value.toString(), true);
			}
		}
	}

	/**
	 * Exceptions thrown by the encoder propagate from apply to the caller unchanged.
	 */
	static final class Body<T> extends ParameterHandler<T> {
		private final BodyEncoder<T> converter;

		public Body(BodyEncoder<T> converter) {
			this.converter = converter;
		}

		@Override
		public void apply(RequestBuilder builder, @Nullable T value) throws Exception {
			if (value == null) {
				throw new IllegalArgumentException("Body parameter value must not be null.");
			}
			// Without an encoder, only a byte[] is accepted and it is used as is; any other type
			// throws.
			if (this.converter == null) {
				// The body is already a byte[]
				if (value instanceof byte[]) {
					builder.setBody((byte[]) value);
				} else {
					throw new IllegalArgumentException(
							"Body converter must not be null when type is not byte[]."
					);
				}
			} else {
				// Use the body converter
				builder.setBody(this.converter.encode(value));
			}
		}
	}
}
