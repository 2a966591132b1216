/*
 * Enumerates special features under unsigned codes 100 to 104 and converts between a constant and
 * its code through asRawValue and the two from overloads, which share one EnumHelper lookup.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

@ExperimentalUnsignedTypes
enum class SpecialFeature(var rawValue: UInt) : RawValuable {
    SWD_DIRECT_ACCESS(100u),
    SERIAL_ACCESS(101u),
    MODBUS_DIRECT_ACCESS(102u),
    TAPNPASS_CONTROL_ACCESS(103u),
    SP_CODEEXEC_ACCESS(104u);

    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {
        @Throws(IOException::class)
        fun from(rawValue: Long): SpecialFeature {
            return SpecialFeature.from(rawValue.toUInt())
        }

        @Throws(IOException::class)
        fun from(rawValue: UInt): SpecialFeature {
            return EnumHelper.fromRawValue(rawValue, SpecialFeature::class)
        }
    }
}
