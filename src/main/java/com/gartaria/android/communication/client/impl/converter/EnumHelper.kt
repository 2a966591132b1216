/*
 * Maps an unsigned number read from a frame back to a constant of the given enum class. The match
 * is either by declared ordinal or by the constant's own raw value. Both searches scan
 * enumConstants in order and throw UnexpectedOrdinalValueException when nothing matches.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.reflect.KClass

internal class EnumHelper {
    companion object {
        /**
         * Determine the Enum value from specific ordinal
         */
        @JvmStatic
        fun <T : Enum<*>> fromOrdinal(value: UInt, clazz: KClass<out T>): T {
            // Matches by declaration position, so a value of 2 returns the third declared
            // constant. A value at or past the constant count throws instead of returning null.
            return clazz.java.enumConstants.find { it.ordinal.toUInt() == value } ?: throw UnexpectedOrdinalValueException(value, clazz)
        }

        /**
         * Determine the Enum value from specific rawValue
         */
        @JvmStatic
        fun <T> fromRawValue(value: UInt, clazz: KClass<out T>): T where T : Enum<*>, T : RawValuable {
            // Matches on asRawValue, so raw values need not be contiguous. If two constants share
            // a raw value, find returns the first one declared.
            return clazz.java.enumConstants.find { it.asRawValue() == value } ?: throw UnexpectedOrdinalValueException.fromRawValue(value, clazz)
        }
    }
}
