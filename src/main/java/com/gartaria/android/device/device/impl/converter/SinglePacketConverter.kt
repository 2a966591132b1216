/*
 * Converts a single packet between its model and bytes: a U4 send time, then the outer header,
 * then the payload, the last two handled by stream extension helpers from the frame package. All
 * three share one sequential stream, so encode and decode must keep the same order. Encode returns
 * the given writer so a caller can keep appending after the payload.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.frame.readSinglePacketOuterHeader
import com.gartaria.android.device.device.impl.frame.readSinglePacketPayload
import com.gartaria.android.device.device.impl.frame.writeSinglePacketOuterHeader
import com.gartaria.android.device.device.impl.frame.writeSinglePacketPayload
import com.gartaria.android.device.device.impl.model.SinglePacket

internal class SinglePacketConverter : StreamConverter<SinglePacket>, BodyConverter<SinglePacket> {

    override fun encode(model: SinglePacket, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU4(model.sendTime)
        stream.writeSinglePacketOuterHeader(model.outerHeader)
        stream.writeSinglePacketPayload(model.payload)
        return stream
    }

    override fun decode(stream: TapStreamReader): SinglePacket {
        val res = SinglePacket()

        res.sendTime = stream.readU4()
        res.outerHeader = stream.readSinglePacketOuterHeader()
        res.payload = stream.readSinglePacketPayload()
        return res
    }

    override fun decode(rawBodyData: ByteArray): SinglePacket {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: SinglePacket): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        var _instance: SinglePacketConverter?  = null;
        /**
         * Returns the stored converter, creating and caching it on the first call that finds the
         * field null.
         */
        fun instance() = _instance ?: SinglePacketConverter().also {
            _instance = it
        }
    }
}
