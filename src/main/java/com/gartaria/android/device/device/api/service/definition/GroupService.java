package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;

/**
 * Provides the available functions about groups on target.
 */

public interface GroupService {
    /**
     * Get group name
     */
    @Get("/group/{groupId}/name")
    @RequiredTapVersion(min="1.0")
    Call<String> getName(@Path("groupId") Integer id);

    /**
     * Change group name
     */
    @Put("/group/{groupId}/name")
    @RequiredTapVersion(min="1.0")
    Call<Void> putName(@Path("groupId") Integer id, @Body(converter = "string") String input);

    /**
     * Get the session-lifetime
     */
    @Get("/group/{groupId}/session-lifetime")
    @RequiredTapVersion(min="1.0")
    Call<Integer> getSessionLifetime(@Path("groupId") Integer id);

    /**
     * Change the session-lifetime
     */
    @Put("/group/{groupId}/session-lifetime")
    @RequiredTapVersion(min="1.0")
    Call<Void> putSessionLifetime(@Path("groupId") Integer id, @Body(converter = "integer_uint16") Integer input);

    /**
     * Change the alias of a group
     */
    @Put("/group/{groupId}/alias")
    @RequiredTapVersion(min="1.0")
    Call<Void> putAlias(@Path("groupId") Integer id, @Body(converter = "integer_uint16") Integer gateway);

    /**
     * Create one target group
     */
    @Post("/group/{groupId}/create")
    @RequiredTapVersion(min="1.0")
    Call<Void> create(@Path("groupId") Integer id);


    /**
     * Get the alias of a group
     */
    @Get("/group/{groupId}/alias")
    @RequiredTapVersion(min="1.0")
    Call<Integer> getAlias(@Path("groupId") Integer id);

    /**
     * Send new group password to target
     */
    @Post("/group/{groupId}/password")
    @RequiredTapVersion(min="1.0")
    Call<Void> changePassword(@Path("groupId") Integer id, @Body(converter = "string") String name);

    /**
     * Send new group password key to target
     */
    @Post("/group/{groupId}/password-key")
    @RequiredTapVersion(min="1.0")
    Call<Void> changePasswordKey(@Path("groupId") Integer id, @Body(converter = "Bytes") byte[] passwordKey);

}
