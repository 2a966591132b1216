/*
 * Declares per-variable requests whose paths embed the id through the {variableId} placeholder,
 * which is filled from the argument annotated with @Path. Values travel as raw bytes through the
 * Bytes converter, while counts, bundle ids and addresses go through integer converters. Each
 * method returns a Call for its request. The name and unit accessors need version 1.60 and are
 * marked deprecated; every other method needs 1.0. readProfile is the only method without a
 * variable id.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.ReadWriteRights;
import com.gartaria.android.device.device.impl.model.VariableFormat;
import com.gartaria.android.device.device.impl.model.VariableType;

public interface VariableService {

  @Get("/variable/{variableId}/value")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<byte[]> getValue(@Path("variableId") Integer variableId);

  /**
   * Writes a variable's value.
   */
  @Put("/variable/{variableId}/value")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putValue(@Path("variableId") Integer variableId,
      @Body(converter = "Bytes") byte[] value);

  /**
   * Writes a variable's name.
   */
  @Put("/variable/{variableId}/name")
  @RequiredTapVersion(
      min = "1.60"
  )
  @Deprecated
  Call<Void> putName(@Path("variableId") Integer variableId,
      @Body(converter = "string") String value);

  /**
   * Gets a variable's name.
   */
  @Get("/variable/{variableId}/name")
  @RequiredTapVersion(
      min = "1.60"
  )
  @Deprecated
  Call<String> getName(@Path("variableId") Integer variableId);

  /**
   * Sets a variable's unit.
   */
  @Put("/variable/{variableId}/unit")
  @RequiredTapVersion(
      min = "1.60"
  )
  @Deprecated
  Call<Void> putUnit(@Path("variableId") Integer variableId,
      @Body(converter = "string") String value);

  /**
   * Gets a variable's unit.
   */
  @Get("/variable/{variableId}/unit")
  @RequiredTapVersion(
      min = "1.60"
  )
  @Deprecated
  Call<String> getUnit(@Path("variableId") Integer variableId);

  /**
   * Writes a variable's value.
   */
  @Post("/variable/{variableId}/set-value")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> setValue(@Path("variableId") Integer variableId,
      @Body(converter = "Bytes") byte[] data);

  /**
   * Sends the element count through the integer_uint8 converter, the same one putNumberOfElements
   * uses.
   */
  @Post("/variable/{variableId}/create")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> create(@Path("variableId") Integer variableId,
      @Body(converter = "integer_uint8") Integer numberOfElements);

  @Get("/variable/{variableId}/type")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<VariableType> getType(@Path("variableId") Integer variableId);

  @Get("/variable/{variableId}/format")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<VariableFormat> getFormat(@Path("variableId") Integer variableId);

  /**
   * Reading and writing the format share one path; this PUT sends a VariableFormat through the
   * converter of that name.
   */
  @Put("/variable/{variableId}/format")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putFormat(@Path("variableId") Integer variableId,
      @Body(converter = "VariableFormat") VariableFormat variableFormat);

  /**
   * Read-only here: the path has a GET and no matching write.
   */
  @Get("/variable/{variableId}/current-access")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<ReadWriteRights> getCurrentAccess(@Path("variableId") Integer variableId);

  @Get("/variable/{variableId}/number-of-elements")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Integer> getNumberOfElements(@Path("variableId") Integer variableId);

  @Put("/variable/{variableId}/number-of-elements")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putNumberOfElements(@Path("variableId") Integer variableId,
      @Body(converter = "integer_uint8") Integer numberOfElements);

  /**
   * Read and write of the bundle id share this path; getBundleValues on the sibling path returns
   * raw bytes instead.
   */
  @Get("/variable/{variableId}/bundle/id")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Integer> getBundleId(@Path("variableId") Integer variableId);

  /**
   * The bundle id goes through integer_uint16, wider in name than the integer_uint8 used for
   * element counts.
   */
  @Put("/variable/{variableId}/bundle/id")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putBundleId(@Path("variableId") Integer variableId,
      @Body(converter = "integer_uint16") Integer bundleId);

  @Get("/variable/{variableId}/bundle/values")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<byte[]> getBundleValues(@Path("variableId") Integer variableId);

  @Get("/variable/read-profile")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<byte[]> readProfile();

  @Get("/variable/{variableId}/address")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Integer> getAddress(@Path("variableId") Integer variableId);

  /**
   * The address goes through integer_uint32, unlike the integer_uint8 and integer_uint16
   * converters used for counts and bundle ids.
   */
  @Put("/variable/{variableId}/address")
  @RequiredTapVersion(
      min = "1.0"
  )
  Call<Void> putAddress(@Path("variableId") Integer variableId,
      @Body(converter = "integer_uint32") Integer address);
}
