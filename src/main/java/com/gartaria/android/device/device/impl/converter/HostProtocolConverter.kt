/*
 * Maps a HostProtocol to and from its raw value, read with readU2 and written with writeU2 rather
 * than the U1 calls the other enum converters beside it use. The body methods wrap the stream
 * methods with a new reader or writer per call.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.HostProtocol

class HostProtocolConverter : StreamConverter<HostProtocol>, BodyConverter<HostProtocol> {
    override fun decode(stream: TapStreamReader): HostProtocol {
        val read = stream.readU2()
        // A raw value that from cannot match comes back as null and is turned into an
        // IllegalArgumentException naming that value.
        return HostProtocol.from(read)
                ?: throw IllegalArgumentException("'${read}' is not a valid value enum HostProtocol")
    }

    override fun encode(model: HostProtocol, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU2(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): HostProtocol {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: HostProtocol): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        @Suppress("ObjectPropertyName")
        var _instance: HostProtocolConverter? = null
        fun instance(): HostProtocolConverter {
            if(_instance == null) {
                _instance = HostProtocolConverter()
            }
            return _instance!!
        }
    }
}
