/*
 * Enumerates power sources, each tied to a raw code, with lookups from Long or UInt through
 * EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
public enum class AvailablePowerSource(rawValue: UInt): RawValuable {
  /**
   * Codes 1, 16 and 32 each occupy a single distinct bit; no constant has code 0.
   */
  DC_POWER(1u),
  S3P(16u),
  AC_EXTERNAL_POWER(32u);

  public var rawValue: UInt = rawValue;
  public override fun asRawValue(): UInt {
    return rawValue;
  }
  companion object {
    @Throws(IOException::class)
    public fun from(rawValue: Long): AvailablePowerSource {
      // toUInt truncates the Long to its low 32 bits before lookup, so 4294967297 becomes 1 and
      // resolves to DC_POWER.
      return from(rawValue.toUInt());
    }
    @Throws(IOException::class)
    public fun from(rawValue: UInt): AvailablePowerSource {
      return EnumHelper.fromRawValue(rawValue, AvailablePowerSource::class);
    }
  }
}
