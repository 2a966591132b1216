/*
 * Maps NFC pairing mode codes 0, 1 and 2 onto enum constants and back for the RawValuable
 * converter.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

@ExperimentalUnsignedTypes
enum class NfcPairingMode(var rawValue: UInt) : RawValuable {
    NO(0x0u),
    MANDATORY(0x1u),
    MANDATORY_FOR_LOGIN(0x2u);

    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {
        /**
         * From a Long, only the low 32 bits survive toUInt, so -1L becomes 0xFFFFFFFFu before
         * EnumHelper looks it up.
         */
        @Throws(IOException::class)
        fun from(rawValue: Long): NfcPairingMode {
            return from(rawValue.toUInt())
        }

        @Throws(IOException::class)
        fun from(rawValue: UInt): NfcPairingMode {
            return EnumHelper.fromRawValue(rawValue, NfcPairingMode::class)
        }
    }
}
