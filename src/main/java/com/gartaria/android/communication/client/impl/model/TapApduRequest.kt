/*
 * Holds the raw header codes used to build APDUs: a class byte constant, plus instruction codes
 * for GET and for PUT or POST, which asApduModel reads. Each enum can also map a raw value back to
 * its constant through EnumHelper.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

open class TapApduRequest() {
    companion object

    @ExperimentalUnsignedTypes
    enum class Default(var rawValue : UInt) : RawValuable {
        CLA(162u)

        ;

        override fun asRawValue(): UInt = rawValue

        companion object {
            /**
             * Lookup by raw value goes through EnumHelper.fromRawValue and is declared to throw
             * IOException.
             */
            @Throws(IOException::class)
            fun from(rawValue : UInt) : Default  = EnumHelper.fromRawValue(rawValue, Default::class)

            @Throws(IOException::class)
            fun from(rawValue : Long) : Default  = Default.from(rawValue.toUInt())
        }
    }

    @ExperimentalUnsignedTypes
    enum class MethodType(var rawValue : UInt) : RawValuable {
        GET(202u),
        PUT_OR_POST(218u)

        ;

        override fun asRawValue(): UInt = rawValue

        companion object {
            @Throws(IOException::class)
            fun from(rawValue : UInt) : TapApduRequest.MethodType  = EnumHelper.fromRawValue(rawValue, TapApduRequest.MethodType::class)

            @Throws(IOException::class)
            fun from(rawValue : Long) : TapApduRequest.MethodType  = TapApduRequest.MethodType.from(rawValue.toUInt())
        }
    }


    /**
     * The class has no fields, so any two instances of exactly this class compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TapApduRequest

        return true
    }

    override fun toString(): String {
        return "TapApduRequest[]"
    }
}
