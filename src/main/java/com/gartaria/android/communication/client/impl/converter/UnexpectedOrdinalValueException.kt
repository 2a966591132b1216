/*
 * Builds the error for an unsigned value that matches no constant of an enum. The default message
 * lists every constant with its ordinal; fromRawValue lists each constant with its asRawValue()
 * result instead.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.reflect.KClass

class UnexpectedOrdinalValueException internal constructor(
        value: UInt, enum: KClass<out Enum<*>>
) : IllegalArgumentException(
        "Unexpected value $value. " +
                "Available values are ${enum.java.enumConstants.joinToString(", ") { "${it.name} (${it.ordinal})" }}"
) {

    companion object {

        /**
         * This returns a plain IllegalArgumentException rather than this class, and the caller
         * must throw it.
         */
        fun <T> fromRawValue(value: UInt, clazz: KClass<out T>):
                Throwable where T : Enum<*>, T : RawValuable {
            val message = "Unexpected value $value. " +
                    "Available values are ${clazz.java.enumConstants.joinToString(", ") { "${it.name} (${it.asRawValue()})" }}"
            return IllegalArgumentException(message)
        }
    }
}
