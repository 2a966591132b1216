/*
 * Converts between host protocol constants and their UInt raw codes. asRawValue hands the code to
 * RawValuable users, and the companion's from overloads turn a code back into a constant through
 * EnumHelper, with the Long overload first narrowing to UInt.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

@ExperimentalUnsignedTypes
enum class HostProtocol(var rawValue: UInt) : RawValuable {
    /**
     * Each code is a distinct single bit, from 0x01 up to 0x40.
     */
    NFC(0x00000001u),
    BLUETOOTH(0x00000002u),
    GSM(0x00000004u),
    USB_RLINK(0x00000008u),
    USB_CMISIS_DAP(0x00000010u),
    WIFI(0x00000020u),
    BLE(0x00000040u) ;
    override fun asRawValue() = rawValue

    companion object {
        @Throws(IOException::class)
        fun from(rawValue: Long) : HostProtocol {
            // toUInt keeps only the low 32 bits, so 0x100000040 is looked up as 0x40, BLE's code.
            return from(rawValue.toUInt())
        }

        @Throws(IOException::class)
        fun from(rawValue: UInt) : HostProtocol {
            return EnumHelper.fromRawValue(rawValue, HostProtocol::class)
        }
    }
}
