/*
 * Reads and writes a VariableType as a single unsigned byte equal to its rawValue. The byte-array
 * entry points create a new reader or writer and pass it to the stream methods, and instance()
 * reuses one cached converter.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.VariableType
import java.io.IOException

open class VariableTypeConverter : StreamConverter<VariableType>, BodyConverter<VariableType> {
    override fun encode(model: VariableType, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): VariableType {
        val value = stream.readU1()
        // A byte without a matching VariableType makes decoding throw IllegalArgumentException
        // instead of returning null.
        return VariableType.from(value) ?: throw IllegalArgumentException("'${value}' is not a valid value enum VariableType")
    }

    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): VariableType =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: VariableType): ByteArray =
        encode(model, TapStreamWriter()).toBytes()

    companion object {
        // This cache is a public var, so setting it changes which converter instance() hands out.
        var _instance: VariableTypeConverter? = null

        fun instance(): VariableTypeConverter {
            if (_instance == null) {
                _instance = VariableTypeConverter()
            }
            return _instance!!
        }
    }
}
