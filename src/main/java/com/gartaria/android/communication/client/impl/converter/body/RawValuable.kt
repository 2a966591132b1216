/*
 * Gives a type the unsigned raw number that converters encode.
 */
package com.gartaria.android.communication.client.impl.converter.body

interface RawValuable {
    fun asRawValue(): UInt
}
