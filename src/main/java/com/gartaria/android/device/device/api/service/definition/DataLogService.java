package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.DataLogOption;
import com.gartaria.android.device.device.impl.model.SinglePacket;

/**
 * This class provides the interface functions for the Datalog operations
 * to the target
 *
 */

public interface DataLogService {

    /**
     * Returns Datalog status.
     */
    @Get("/data-log/run")
    @RequiredTapVersion(min = "1.0")
    Call<Boolean> isRunning();

    /**
     * Start the data log.
     */
    @Post("/data-log/run")
    @RequiredTapVersion(min = "1.0")
    Call<Void> run();

    /**
     * Stop the data log.
     */
    @Post("/data-log/stop")
    @RequiredTapVersion(min = "1.0")
    Call<Void> stop();

    /**
     * Flush the data log.
     */
    @Post("/data-log/flush")
    @RequiredTapVersion(min = "1.0")
    Call<Void> flush();

    /**
     * * 取出第一个包。
     * @return SinglePacket
     */
    @Get("/data-log/dequeue-packet")
    @RequiredTapVersion(min = "1.0")
    Call<SinglePacket> dequeueOnePacket();

    /**
     * * 取出包的数量
     */
    @Get("/data-log/packet-count")
    @RequiredTapVersion(min = "1.0")
    Call<Integer> getPacketCount();

    /**
     * * 获取包的最大数量。
     */
    @Get("/data-log/max-packet-count")
    @RequiredTapVersion(min = "1.0")
    Call<Integer> getMaxPacketCount();

    /**
     * * 设置密码密钥。
     */
    @Put("/data-log/crypto-key")
    @RequiredTapVersion(min = "1.0")
    Call<Void> putCryptoKey(@Body(converter = "Bytes") byte[] cryptoKey);

    /**
     * * 获取数据日志选项。
     */
    @Get("/data-log/options")
    @RequiredTapVersion(min = "1.0")
    Call<DataLogOption> getOptions();

    /**
     * * Set the data log option
     * @return Void
     */
    @Put("/data-log/options")
    @RequiredTapVersion(min = "1.0")
    Call<Void> putOptions(@Body(converter = "DataLogOption") DataLogOption options);

}
