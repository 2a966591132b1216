package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.model.AclEntries;

/**
 * Every call takes the object ID as a path parameter. Only putOwner sends a body, encoded as an
 * unsigned 32-bit integer, so owner IDs must fit in 0 to 4294967295.
 */
public interface AclService {


    /**
     * Get the object ID of acl service.
     */
    @Get("/acl/{objectId}/object-id")
    Call<Integer> getObjectId(@Path("objectId") Integer objectId);

    /**
     * Get the instance ID of one specific object.
     * @return instance ID of the object.
     */
    @Get("/acl/{objectId}/instance-id")
    Call<Integer> getInstanceId(@Path("objectId") Integer objectId);

    /**
     * Get the owner ID of current object.
     * It is the user ID.
     * @return owner ID of current object
     */
    @Get("/acl/{objectId}/owner")
    Call<Integer> getOwner(@Path("objectId") Integer objectId);

    /**
     * Change the owner of current object by the specific user.
     * @param input new user id
     * @return none
     */
    @Put("/acl/{objectId}/owner")
    Call<Void> putOwner(@Path("objectId") Integer objectId,@Body(converter = "integer_uint32") Integer input);

    /**
     * Put the acl list of current object.
     * @return none
     */
    @Put("/acl/{objectId}/list")
    Call<Void> putList(@Path("objectId") Integer objectId);

    /**
     * Get the list of all acl entries.
     * @return the acl entries.
     */
    @Get("/acl/{objectId}/list")
    Call<AclEntries> getList(@Path("objectId") Integer objectId);

}
