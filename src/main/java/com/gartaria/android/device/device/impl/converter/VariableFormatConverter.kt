/*
 * Encodes a VariableFormat as one unsigned byte taken from its rawValue, and decodes such a byte
 * through VariableFormat.from. The byte-array methods wrap the stream methods, and instance()
 * lazily keeps a single converter.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.VariableFormat
import java.io.IOException

open class VariableFormatConverter : StreamConverter<VariableFormat>, BodyConverter<VariableFormat> {
    override fun encode(model: VariableFormat, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): VariableFormat {
        val value = stream.readU1()
        // A null from from() means the byte matches no entry, and this is reported as
        // IllegalArgumentException with the offending value.
        return VariableFormat.from(value) ?: throw IllegalArgumentException("'${value}' is not a valid value enum VariableFormat")
    }

    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): VariableFormat =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: VariableFormat): ByteArray =
        encode(model, TapStreamWriter()).toBytes()

    companion object {
        // Because this is public and open to assignment, it can be swapped for another instance,
        // including a subclass.
        var _instance: VariableFormatConverter? = null

        fun instance(): VariableFormatConverter {
            if (_instance == null) {
                _instance = VariableFormatConverter()
            }
            return _instance!!
        }
    }
}
