package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.AdpControlIn;
import com.gartaria.android.device.device.impl.model.AdpControlOut;
import com.gartaria.android.device.device.impl.model.AdpStats;

/**
 * This class provides the interface funcions for the adp operations
 * to the target using high level ADP(Asynchronous duplex protocol) operations.
 */

public interface AdpService {
    /**
     * Send the adp action command to the target. 将ADP action发送到target中。
     * @param command Target command in byte array.
     */
    @Deprecated
    @Post("/target/adp/action")
    @RequiredTapVersion(min="1.0")
    Call<Void> postAdpAction(@Body(converter = "Bytes") byte[] command);

    /**
     * Reads ADP control_in. Like the other control endpoints, this needs tap version 1.51 or
     * later, while the older /target/adp paths accept 1.0.
     */
    @Get("/adp/control-in")
    @RequiredTapVersion(min="1.51")
    Call<AdpControlIn> getControlIn();

    /**
     * Send data in the object ADP.control_in
     * @param controlIn Target control_in.
     */
    @Post("/adp/control-in")
    @RequiredTapVersion(min="1.51")
    Call<Void> setControlIn(@Body(converter = "AdpControlIn") AdpControlIn controlIn);

    /**
     * Get the ADP status.
     */
    @Get("/target/adp/status")
    @RequiredTapVersion(min="1.0")
    Call<AdpStats> getAdpStatus();


    /**
     * Reads ADP control_out. It needs tap version 1.51 or later.
     */
    @Get("/adp/control-out")
    @RequiredTapVersion(min="1.51")
    Call<AdpControlOut> getControlOut();

    /**
     * Posts control_out encoded by the AdpControlOut converter. Unlike setControlIn, which returns
     * Void, this call returns a decoded AdpControlOut, so the response body is parsed.
     */
    @Post("/adp/control-out")
    @RequiredTapVersion(min="1.51")
    Call<AdpControlOut> setAdpControlOut(@Body(converter = "AdpControlOut") AdpControlOut controlOut);

}
