package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.CrcCheckBody;
import com.gartaria.android.device.device.impl.model.FirmwareState;

/**
 * This object provides the available functions about firmware.
 */
public interface FirmwareService {
    /**
     * firmware update
     * type : 无参
     */
    @Post("/firmware/update")
    @RequiredTapVersion(min = "1.0")
    @Deprecated
    Call<Void> postUpdate();

    /**
     * firmware package
     */
    @Post("/firmware/package")
    @RequiredTapVersion(min = "1.0")
    @Deprecated
    Call<Void> postPackage();

    /**
     * Request a crc check of the firmware.
     */
    @Post("/firmware/crc-check")
    @RequiredTapVersion(min = "1.0")
    @Deprecated
    Call<byte[]> postCrcCheck(@Body(converter = "CrcCheckBody") CrcCheckBody body);

    /**
     * Read the current state of the firmware.
     * @return state
     */
    @Get("/firmware/state")
    @RequiredTapVersion(min = "1.0")
    @Deprecated
    Call<FirmwareState> getState();
}
