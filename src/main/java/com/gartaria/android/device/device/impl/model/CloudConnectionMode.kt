/*
 * Enumerates cloud connection modes keyed by raw code, convertible from a Long or a UInt through
 * EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
public enum class CloudConnectionMode(rawValue: UInt): RawValuable {
  /**
   * GENERIC is 0 and the others are 1, 2 and 4, so a code such as 3 matches no constant.
   */
  GENERIC(0u),
  IBM_BLUEMIX(1u),
  MICROSOFT_AZURE(2u),
  AMAZON_AWS(4u);

  public var rawValue: UInt = rawValue;
  public override fun asRawValue(): UInt {
    return rawValue;
  }
  companion object {
    @Throws(IOException::class)
    public fun from(rawValue: Long): CloudConnectionMode {
      return from(rawValue.toUInt());
    }
    @Throws(IOException::class)
    public fun from(rawValue: UInt): CloudConnectionMode {
      return EnumHelper.fromRawValue(rawValue, CloudConnectionMode::class);
    }
  }
}
