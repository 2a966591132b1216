/*
 * Converts a list of flag values to and from a bit mask stored as an opaque integer of size bytes.
 * encode ORs the raw values together, so duplicate values collapse into one bit. decode checks
 * each entry of mapping against the mask, so its output follows mapping's order.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.core.util.Helper
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import java.util.LinkedList

class EnumListConverter<T : RawValuable>(
    var size: Int,
    var mapping: Array<T>
) :
    BodyConverter<List<T>> {

    override fun encode(values: List<T>): ByteArray {
        var integer = 0u
        for (value in values) {
            integer = integer or value.asRawValue()
        }
        return Helper.IntToOpaque(integer.toInt(), size)
    }

    override fun decode(encoded: ByteArray?): List<T> {
        val integer = Helper.OpaqueToInt(encoded).toUInt()
        val list = LinkedList<T>()
        for (value in mapping) {
            val itemValue = value.asRawValue()
            // A zero raw value has no bits to test, so it is added only when the whole mask is
            // zero.
            if (itemValue == 0u) {
                if (integer == 0u) {
                    list.add(value)
                }
            } else {
                // A multi-bit entry needs all of its bits set. For example, mask 0b101 with
                // entries 1, 2 and 4 yields 1 and 4.
                if (integer and itemValue == itemValue) {
                    list.add(value)
                }
            }
        }
        return list
    }

}
