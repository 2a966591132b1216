/*
 * Turns a TargetCoreType into its one-byte wire form and back, storing rawValue as an unsigned
 * byte. The stream overloads do the work, and the ByteArray overloads wrap them with a new reader
 * or writer.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.TargetCoreType
import java.io.IOException

open class TargetCoreTypeConverter : StreamConverter<TargetCoreType>, BodyConverter<TargetCoreType> {
    override fun encode(model: TargetCoreType, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): TargetCoreType {
        val value = stream.readU1()
        // A byte that TargetCoreType.from maps to null raises IllegalArgumentException, so callers
        // never get a null result.
        return TargetCoreType.from(value) ?: throw IllegalArgumentException("'${value}' is not a valid value enum TargetCoreType")
    }

    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): TargetCoreType =
        decode(TapStreamReader(rawBodyData))

    /**
     * Each call builds its own writer, so calls share no buffer.
     */
    override fun encode(model: TargetCoreType): ByteArray =
        encode(model, TapStreamWriter()).toBytes()

    companion object {
        // This is public and mutable, so assigning it, for example a subclass of this open class,
        // changes what instance() returns.
        var _instance: TargetCoreTypeConverter? = null

        fun instance(): TargetCoreTypeConverter {
            if (_instance == null) {
                _instance = TargetCoreTypeConverter()
            }
            return _instance!!
        }
    }
}
