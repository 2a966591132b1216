/*
 * Lists firmware states as distinct bit values and maps raw codes back to constants through
 * EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
enum class FirmwareState(var rawValue: UInt): RawValuable{
    /**
     * Each state is a separate bit (1, 2, 4).
     */
    NORMAL(0x01u),UPDATING(0x02u),UPDATED(0x04u)
    ;

    override fun asRawValue(): UInt = rawValue

    companion object {
        /**
         * Truncates the Long to 32 bits before the UInt lookup.
         */
        @Throws(IOException::class)
        fun from(`rawValue`: Long): FirmwareState = from(`rawValue`.toUInt())

        @Throws(IOException::class)
        fun from(`rawValue`: UInt): FirmwareState = EnumHelper.fromRawValue(`rawValue`,    FirmwareState::class)
    }
}
