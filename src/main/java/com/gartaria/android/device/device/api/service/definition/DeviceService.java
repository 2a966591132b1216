package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.AvailablePowerSource;

/**
 * Provides the available functions about the device.
 */
public interface DeviceService {
    /**
     * Get the serial number.
     * @return serial number
     */
    @Get("/device/serial-number")
    @RequiredTapVersion(min="1.0")
    Call<String> getSerialNumber();

    /**
     * Get the model name.
     * @return model name
     */
    @Get("/device/model-name")
    @RequiredTapVersion(min="1.0")
    Call<String> getModelName();

    /**
     * get the firmware version.
     * @return firmware version
     */
    @Get("/device/firmware-version")
    @RequiredTapVersion(min="1.0")
    Call<String> getFirmwareVersion();

    /**
     * Get the manufacturer name.
     * @return manufacturer name
     */
    @Get("/device/manufacturer")
    @RequiredTapVersion(min="1.0")
    Call<String> getManufacturer();

    /**
     * Get the current time.
     * @return current time
     */
    @Get("/device/current-time")
    @RequiredTapVersion(min="1.0")
    Call<String> getCurrentTime();

    /**
     * Set the current time.
     * @param currentTime current time, in the form getCurrentTime returns
     */
    @Put("/device/current-time")
    @RequiredTapVersion(min="1.0")
    Call<Void> putCurrentTime(@Body(converter = "string") String currentTime);

    /**
     * reboot the system
     * @return none
     */
    @Post("/device/reboot")
    @RequiredTapVersion(min="1.0")
    Call<Void> reboot();

    /**
     * reset all user parameters.
     * @return none
     */
    @Post("/device/factory-reset")
    @RequiredTapVersion(min="1.0")
    Call<Void> factoryReset();

    /**
     * Return the last error code.
     * @return last error code
     */
    @Get("/device/last-error-code")
    @RequiredTapVersion(min="1.0")
    Call<Integer> getLastErrorCode();

    /**
     * Reset the last error code.
     * @return none
     */
    @Post("/device/reset-last-error-code")
    @RequiredTapVersion(min="1.0")
    Call<Void> resetLastErrorCode();

    /**
     * Post the last error code to target.
     * @return none
     */
    @Post("/device/last-error-code")
    @RequiredTapVersion(min="1.0")
    Call<Void> postLastErrorCode();


    /**
     * Get the available power source
     * @return available power source
     */
    @Get("/device/available-power-source")
    @RequiredTapVersion(min="1.0")
    Call<AvailablePowerSource> getAvailablePowerSource();

    /**
     * Get the memory left in system
     * @return left memory
     */
    @Get("/device/memory-free")
    @RequiredTapVersion(min="1.0")
    Call<Integer> getMemoryFree();

    /**
     * Get the power source voltage
     * @return voltage
     */
    @Get("/device/power-source-voltage")
    @RequiredTapVersion(min="1.0")
    Call<Integer> getPowerSourceVoltage();

}
