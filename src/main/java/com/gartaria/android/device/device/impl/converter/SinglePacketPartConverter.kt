/*
 * Converts a packet part made of a U2 length, a U2 offset and a data block whose size comes from
 * the length in 16-byte units.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.SinglePacketPart

internal class SinglePacketPartConverter : StreamConverter<SinglePacketPart>,
    BodyConverter<SinglePacketPart> {

    override fun encode(model: SinglePacketPart, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU2(model.len)
        stream.writeU2(model.offset)
        // Writes data at its actual size, so len must equal data.size / 16 for decode to read the
        // same bytes back.
        stream.writeBytes(model.data)
        return stream
    }

    override fun decode(stream: TapStreamReader): SinglePacketPart {
        val res = SinglePacketPart()

        // len counts 16-byte units. A len of 3 makes the later read take 48 bytes. The largest U2,
        // 65535, gives 1,048,560 bytes, which still fits in Int after the shift.
        res.len = stream.readU2()
        res.offset = stream.readU2()
        // The data size is len * 16 bytes
        res.data = stream.readBytes((res.len.toInt() shl 4).toLong())
        return res
    }

    override fun decode(rawBodyData: ByteArray): SinglePacketPart {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: SinglePacketPart): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        var _instance: SinglePacketPartConverter?  = null;
        fun instance() = _instance ?: SinglePacketPartConverter().also {
            _instance = it
        }
    }
}
