/*
 * Converts a TargetProtocol to a single unsigned byte holding its rawValue, and converts such a
 * byte back. The ByteArray overloads delegate to the stream overloads through a new
 * TapStreamReader or TapStreamWriter, and instance() creates one shared converter on first use.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.TargetProtocol
import java.io.IOException

open class TargetProtocolConverter : StreamConverter<TargetProtocol>, BodyConverter<TargetProtocol> {
    override fun encode(model: TargetProtocol, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): TargetProtocol {
        val value = stream.readU1()
        // An unknown byte ends decoding with IllegalArgumentException naming the value, because
        // from() returned null.
        return TargetProtocol.from(value) ?: throw IllegalArgumentException("'${value}' is not a valid value enum TargetProtocol")
    }

    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): TargetProtocol =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: TargetProtocol): ByteArray =
        encode(model, TapStreamWriter()).toBytes()

    companion object {
        // Any code can replace this cached converter, since the field is a public var.
        var _instance: TargetProtocolConverter? = null

        fun instance(): TargetProtocolConverter {
            if (_instance == null) {
                _instance = TargetProtocolConverter()
            }
            return _instance!!
        }
    }
}
