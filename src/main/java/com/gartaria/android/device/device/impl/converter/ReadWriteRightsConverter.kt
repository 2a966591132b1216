/*
 * Encodes ReadWriteRights as a 16-bit groupId followed by six skipped bits, the write flag and
 * then the read flag. It decodes the same layout into a fresh ReadWriteRights. The stream methods
 * carry the layout, the ByteArray methods wrap them, and instance() caches one converter.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.ReadWriteRights

/**
 * Converter for [ReadWriteRights]
 */
class ReadWriteRightsConverter : StreamConverter<ReadWriteRights>, BodyConverter<ReadWriteRights> {
    override fun encode(model: ReadWriteRights, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU2(model.groupId)
        // The skip comes before the flags, so write and read follow the six skipped bits in that
        // order. decode must skip the same six bits, or both flags would be read from the wrong
        // positions.
        stream.forwardBits(6)
        stream.writeBoolean(model.write)
        stream.writeBoolean(model.read)
        return stream
    }

    override fun decode(stream: TapStreamReader): ReadWriteRights {
        val readWriteRights = ReadWriteRights()
        readWriteRights.groupId = stream.readU2()
        stream.forwardBits(6)
        readWriteRights.write = stream.readBoolean()
        readWriteRights.read = stream.readBoolean()
        return readWriteRights
    }

    override fun decode(rawBodyData: ByteArray): ReadWriteRights {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: ReadWriteRights): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: ReadWriteRightsConverter? = null
        fun instance(): ReadWriteRightsConverter {
            if (_instance == null) {
                _instance = ReadWriteRightsConverter()
            }
            return _instance!!
        }
    }
}
