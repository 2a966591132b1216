/*
 * Maps low-power optimisation levels to their UInt codes 0, 2 and 3 and back. from resolves a code
 * through EnumHelper after the Long overload narrows it to UInt.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

@ExperimentalUnsignedTypes
enum class LowPowerOptimisationLevel(var rawValue: UInt) : RawValuable {
    NO(0x00u),
    STANDBY(0x02u),
    SHUTDOWN(0x03u) ;
    override fun asRawValue() = rawValue

    companion object {
        @Throws(IOException::class)
        fun from(rawValue: Long) : LowPowerOptimisationLevel {
            // Narrowing keeps the low 32 bits, so -1 becomes 0xFFFFFFFF before the lookup.
            return from(rawValue.toUInt())
        }

        @Throws(IOException::class)
        fun from(rawValue: UInt) : LowPowerOptimisationLevel {
            return EnumHelper.fromRawValue(rawValue, LowPowerOptimisationLevel::class)
        }
    }

}
