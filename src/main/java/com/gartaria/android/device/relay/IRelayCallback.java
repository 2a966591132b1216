/*
 * Listener the relay engine notifies when it stops and as each source message is forwarded.
 */
package com.gartaria.android.device.relay;

import com.gartaria.android.device.api.client.request.Command;

public interface IRelayCallback {

	void onStop();

	void onCommandReceivedFromSource(Command command);

	void onCommandSentToTarget(Object response);

}
