/*
 * Builds a GartaRiaClient over a ComProtocol. The Context overload first asks the given
 * ProtocolFactory to create the protocol for that context, and any exception the factory throws
 * reaches the caller.
 */
package com.gartaria.android.communication.client.impl;

import android.content.Context;

import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;

public class DeviceClientFactory {
    public static GartaRiaClient create(ComProtocol comProtocol) {
        return new GartaRiaClient(comProtocol);
    }

    public static GartaRiaClient create(Context context, ProtocolFactory<?> protocolFactory) throws Exception {
        return create(protocolFactory.create(context));
    }
}
