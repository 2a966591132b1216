/*
 * Maps the two target core types to unsigned codes 0 and 1 and back. The Long overload of from
 * narrows its input with toUInt and passes it to the UInt overload, which asks EnumHelper for the
 * matching constant.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

@ExperimentalUnsignedTypes
enum class TargetCoreType(var rawValue: UInt) : RawValuable {
    M0_CORTEX(0u), M1_CORTEX(1u);

    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {
        @Throws(IOException::class)
        fun from(rawValue: Long): TargetCoreType {
            return TargetCoreType.from(rawValue.toUInt())
        }

        @Throws(IOException::class)
        fun from(rawValue: UInt): TargetCoreType {
            return EnumHelper.fromRawValue(rawValue, TargetCoreType::class)
        }
    }
}
