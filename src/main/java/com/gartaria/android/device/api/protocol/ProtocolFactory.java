package com.gartaria.android.device.api.protocol;

import android.content.Context;
import android.os.Parcelable;

/**
 * Describes a link to a device and builds the protocol for it.
 */
public interface ProtocolFactory<T extends ComProtocol> extends Parcelable {

    /**
     * Builds the protocol for this link; any failure reaches the caller as a checked Exception.
     */
    T create(Context context) throws Exception;

    HostProtocol getType();
}
