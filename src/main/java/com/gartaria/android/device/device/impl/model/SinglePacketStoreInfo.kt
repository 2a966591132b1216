/*
 * Wraps a single State value. The nested enum maps five unsigned codes to constants and back
 * through RawValuable and EnumHelper, and toString and equals use only that state.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

class SinglePacketStoreInfo {

    lateinit var state: State

    constructor(state: State) {
        this.state = state
    }

    /**
     * Leaves state unset, so reading state, toString or equals before it is assigned throws.
     */
    constructor()

    override fun toString(): String {
        return "SinglePacketStoreInfo[state: ${state.rawValue},]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SinglePacketStoreInfo

        if (state != other.state) return false

        return true
    }

    @ExperimentalUnsignedTypes
    enum class State(var rawValue: UInt) : RawValuable {
        UNAVAILABLE(0u),
        EMPTY(1u),
        USED(2u),
        FULL(3u),
        ERROR(4u);

        override fun asRawValue(): UInt {
            return this.rawValue
        }

        companion object {
            @Throws(IOException::class)
            fun from(rawValue: Long): State {
                return State.from(rawValue.toUInt())
            }

            @Throws(IOException::class)
            fun from(rawValue: UInt): State {
                return EnumHelper.fromRawValue(rawValue, SinglePacketStoreInfo.State::class)
            }
        }
    }

    companion object
}
