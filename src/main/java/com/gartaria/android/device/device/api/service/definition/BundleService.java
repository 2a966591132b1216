package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.ReadWriteRights;

/**
 * Allow to cluster object values.
 */

public interface BundleService {
    /**
     * Read the name of a bundle.
     * @param bundleId bundler id
     */
    @Get("/bundle/{bundleId}/name")
    @RequiredTapVersion(min="1.0")
    Call<String> getName(@Path("bundleId") Integer bundleId);

    /**
     * Change the name of a bundle.
     * @param bundleId bundler id
     * @param name new name
     */
    @Put("/bundle/{bundleId}/name")
    @RequiredTapVersion(min="1.0")
    Call<Void> putName(@Path("bundleId") Integer bundleId, @Body(converter = "string") String name);

    /**
     * Get the data log period of a bundle
     * @param bundleId bundle id
     * @return data log period
     */
    @Get("/bundle/{bundleId}/data-log-period")
    @RequiredTapVersion(min="1.0")
    Call<Integer> getDataLogPeriod(@Path("bundleId") Integer bundleId);

    /**
     * Set the data log period of a bundle
     * @param bundleId bundle id
     * @param period data log period
     */
    @Put("/bundle/{bundleId}/data-log-period")
    @RequiredTapVersion(min="1.0")
    Call<Void> putDataLogPeriod(@Path("bundleId") Integer bundleId, @Body(converter = "integer_uint32") Integer period);

    /**
     * Get the values of a bundle
     * @param bundleId bundle id
     */
    @Get("/bundle/{bundleId}/values")
    @RequiredTapVersion(min="1.0")
    Call<byte[]> getValues(@Path("bundleId") Integer bundleId);

    /**
     * Set ACL of a bundle
     */
    @Put("/bundle/{bundleId}/acl")
    @RequiredTapVersion(min="1.0")
    Call<Void> putAcl(@Path("bundleId") Integer bundleId, @Body(converter = "ReadWriteRights") ReadWriteRights acl);

    /**
     * Create a bundle
     */
    @Post("/bundle/{bundleId}/create")
    @RequiredTapVersion(min="1.0")
    Call<Void> create(@Path("bundleId") Integer bundleId);


}
