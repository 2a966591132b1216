/*
 * Lists the target protocols with their unsigned codes and turns codes back into constants through
 * EnumHelper, with the Long overload narrowing first.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

@ExperimentalUnsignedTypes
enum class TargetProtocol(var rawValue: UInt) : RawValuable {
    SWD(0u),
    S3P(1u),
    JTAG(2u),
    MODBUS(3u),
    GPIO(4u),
    SERIAL_STANDARD(5u),
    SERIAL_VIA_TAPNPASS(6u),
    /**
     * NONE takes 255, not the next free value, so codes 7 to 254 have no constant.
     */
    NONE(255u);

    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {
        @Throws(IOException::class)
        fun from(rawValue: Long): TargetProtocol {
            return TargetProtocol.from(rawValue.toUInt())
        }

        @Throws(IOException::class)
        fun from(rawValue: UInt): TargetProtocol {
            return EnumHelper.fromRawValue(rawValue, TargetProtocol::class)
        }
    }
}
