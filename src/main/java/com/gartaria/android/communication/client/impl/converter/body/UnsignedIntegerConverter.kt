/*
 * Converts between an Int and four big-endian bytes, and hands out one shared instance that is
 * created on first use.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.core.util.Helper
import com.gartaria.android.device.api.client.converter.body.BodyConverter

class UnsignedIntegerConverter : BodyConverter<Int> {

    companion object {
        private var _instance: UnsignedIntegerConverter? = null

        @JvmStatic
        fun instance() = _instance
            ?: UnsignedIntegerConverter().also { _instance = it }
    }

    override fun decode(data: ByteArray?): Int {
        // A null body decodes to 0 instead of failing.
        if (data == null)
            return 0
        return Helper.OpaqueToUInt(data)
    }

    /**
     * The Int is reinterpreted as unsigned, so -1 is written as the bytes FF FF FF FF.
     */
    override fun encode(integer: Int): ByteArray {
        val buffer = TapStreamWriter(4)
        buffer.writeU4be(integer.toUInt())
        return buffer.toBytes()
    }
}
