package com.gartaria.android.device.device.api.exception;

/**
 * Thrown when no device is known under the requested identifier.
 */
public class UnknownDeviceException extends Exception {
	/**
	 * Carries no message or cause, so the identifier is not part of it.
	 */
	public UnknownDeviceException() {
		super();
	}
}
