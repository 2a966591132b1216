package com.gartaria.android.device.device.api.service.builder;

/**
 * Small checks used while building service calls.
 */
final class ReflexionUtility {

	private ReflexionUtility() {
	}

	/**
	 * Returns its argument, so the check can wrap a constructor argument inline.
	 */
	static <T> T checkNotNull(T object, String message) {
		if (object == null) {
			throw new NullPointerException(message);
		}
		return object;
	}
}
