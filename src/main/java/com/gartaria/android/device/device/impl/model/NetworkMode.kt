/*
 * Maps network mode codes 0 to 2 onto enum constants and back, for use with the RawValuable
 * converter.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

@ExperimentalUnsignedTypes
enum class NetworkMode(var rawValue: UInt) : RawValuable {
    PEER_TO_PEER(0x0u),
    INFRASTRUCTURE_ONLY(0x1u),
    INFRASTRUCTURE_CLOUD(0x2u);

    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {
        /**
         * A Long is narrowed with toUInt, which keeps the low 32 bits, so 0x1_0000_0002L resolves
         * the same as 2u.
         */
        @Throws(IOException::class)
        fun from(rawValue: Long): NetworkMode {
            return from(rawValue.toUInt())
        }

        @Throws(IOException::class)
        fun from(rawValue: UInt): NetworkMode {
            return EnumHelper.fromRawValue(rawValue, NetworkMode::class)
        }
    }
}
