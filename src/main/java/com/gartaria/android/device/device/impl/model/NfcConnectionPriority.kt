/*
 * Maps the two NFC connection priority codes, 0 and 1, onto enum constants and back for the
 * RawValuable converter.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

@ExperimentalUnsignedTypes
enum class NfcConnectionPriority(var rawValue: UInt) : RawValuable {
    NFC_PRIORITY(0x0u),
    NFC_NON_PRIORITY(0x1u);

    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {
        /**
         * Narrowing with toUInt drops the bits above 32, so 0x1_0000_0000L is looked up as 0u.
         * EnumHelper decides the result.
         */
        @Throws(IOException::class)
        fun from(rawValue: Long): NfcConnectionPriority {
            return from(rawValue.toUInt())
        }

        @Throws(IOException::class)
        fun from(rawValue: UInt): NfcConnectionPriority {
            return EnumHelper.fromRawValue(rawValue, NfcConnectionPriority::class)
        }
    }
}
