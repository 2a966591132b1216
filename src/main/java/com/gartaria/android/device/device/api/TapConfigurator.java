package com.gartaria.android.device.device.api;

/**
 * Applies a configuration to a target, e.g. a device.
 */
public interface TapConfigurator<T> {
	/**
	 * Changes the target in place; nothing is returned.
	 */
	void configure(T target);
}
