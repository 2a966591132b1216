/*
 * Integer codes from 1 to 9, stored in RelayServiceException.code to classify relay failures.
 */
package com.gartaria.android.device.relay;

public interface RelayErrorCode {

	int UNKNOWN = 1;

	int DEVICE_DISCONNECTED = 2;

	int REMOTE_DISCONNECTED = 3;

	int UNKNOWN_DEVICE = 4;

	int INVALID_INTENT_ARGUMENT = 5;

	int CONNECTION_NOT_AUTHORIZED = 6;

	int UNKOWN_HOST = 7;
	int UNEXPECTED_DEVICE_RESPONSE = 8;

	int SOCKET_SERVER_ERROR = 9;
}
