/*
 * Declares the single-packet requests, all at min 1.13: reading store info, posting a packet in
 * parts as SinglePacketPart bodies, posting a value to bspe through the integer_uint32 converter,
 * and writing a small packet in one Post.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion;
import com.gartaria.android.device.device.impl.model.SinglePacketPart;
import com.gartaria.android.device.device.impl.model.SinglePacketStoreInfo;

public interface SinglePacketService {
  @Get("/single-packet-store/info")
  @RequiredTapVersion(min = "1.13")
  Call<SinglePacketStoreInfo> getInfo();

  @Post("/single-packet/part")
  @RequiredTapVersion(min = "1.13")
  Call<Void> writePartialSinglePacket(@Body(converter = "SinglePacketPart") SinglePacketPart part);

  @Post("/single-packet/bspe")
  @RequiredTapVersion(min = "1.13")
  Call<Void> bspe(@Body(converter = "integer_uint32") Integer value);

  /**
   * Only this write returns data; the part and bspe posts yield Void.
   */
  @Post("/single-packet/write")
  @RequiredTapVersion(min = "1.13")
  Call<byte[]> writeSmallSinglePacket(@Body(converter = "Bytes") byte[] data);
}
