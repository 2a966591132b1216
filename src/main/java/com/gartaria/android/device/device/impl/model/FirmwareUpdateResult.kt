/*
 * Maps firmware update outcomes to raw codes, each outcome a single bit except the zero default,
 * with EnumHelper lookup back from codes.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
enum class FirmwareUpdateResult(var rawValue: UInt): RawValuable{
    /**
     * Codes run 0x00, then powers of two from 0x01 to 0x40.
     */
    DEFAULT_VALUE(0x00u),UPDATE_SUCCESSFUL(0x01u),NOT_ENOUGH_MEMORY(0x02u),OUT_OF_MEMORY(0x04u),CONNECTION_LOST(0x08u),CRC_CHECK_FAILURE(0x10u),UNSUPPORTED_PACKAGE_TYPE(0x20u),INVALID_URI(0x40u)
    ;

    override fun asRawValue(): UInt = rawValue

    companion object {
        /**
         * Converting through toUInt drops bits above 32, so 0x100000010L is looked up as 0x10u.
         */
        @Throws(IOException::class)
        fun from(`rawValue`: Long): FirmwareUpdateResult = from(`rawValue`.toUInt())

        @Throws(IOException::class)
        fun from(`rawValue`: UInt): FirmwareUpdateResult = EnumHelper.fromRawValue(`rawValue`,    FirmwareUpdateResult::class)
    }
}
