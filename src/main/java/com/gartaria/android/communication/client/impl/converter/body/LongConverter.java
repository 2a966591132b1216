/*
 * Decodes bytes into an unsigned long through Helper.OpaqueToULong, and treats a null array as 0.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

public class LongConverter implements BodyConverter<Long> {

  public LongConverter() {
  }

  @Override
  public Long decode(byte[] inObjectValue) {
    // Returning 0L here means a missing payload reads as zero instead of reaching the helper.
    if(inObjectValue == null) {
      return 0L;
    }
    return Helper.OpaqueToULong(inObjectValue);
  }

  @Override
  public byte[] encode(Long inObjectValue) throws Exception {
    throw new Error("Not implemented yet");
  }
}
