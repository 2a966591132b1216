/*
 * Encodes an Integer by handing it to Helper.IntToOpaque together with the length lg and the
 * leastSignificantBitFirst flag. Both settings are fixed at construction and public, so one
 * instance always produces the same layout.
 */
package com.gartaria.android.device.api.client.request.converter.parameter;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.response.BodyEncoder;

public class IntegerEncoder implements BodyEncoder<Integer> {

  public final int lg;

  public final boolean leastSignificantBitFirst;

  public IntegerEncoder(int lg, boolean leastSignificantBitFirst) {
    this.lg = lg;
    this.leastSignificantBitFirst = leastSignificantBitFirst;
  }

  @Override
  public byte[] encode(Integer integer) {
    return Helper.IntToOpaque(integer, this.lg, this.leastSignificantBitFirst);
  }
}
