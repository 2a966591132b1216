/*
 * Enumerates core types, each carrying a raw unsigned code, and converts codes back to constants
 * through EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
enum class CoreType(var rawValue: UInt): RawValuable{
    M0_CORTEX(0x01u),M2_CORTEX(0x02u),M3_CORTEX(0x03u)
    ;

    override fun asRawValue(): UInt = rawValue

    companion object {
        /**
         * Long.toUInt keeps only the low 32 bits, so 0x100000001L is looked up as 1u.
         */
        @Throws(IOException::class)
        fun from(`rawValue`: Long): CoreType = from(`rawValue`.toUInt())

        @Throws(IOException::class)
        fun from(`rawValue`: UInt): CoreType = EnumHelper.fromRawValue(`rawValue`,    CoreType::class)
    }
}
