/*
 * Converts a store info record whose only modelled field is a one-byte state that sits after 24
 * bits the model does not carry. Both directions step past those bits first, so the state lands at
 * the same position on write and on read, and the byte-array overloads start from the beginning of
 * the buffer.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.SinglePacketStoreInfo

internal class SinglePacketStoreInfoConverter :
    StreamConverter<SinglePacketStoreInfo>,
    BodyConverter<SinglePacketStoreInfo> {

    override fun encode(model: SinglePacketStoreInfo, stream: TapStreamWriter): TapStreamWriter {
        // The state byte comes after 24 leading bits
        stream.forwardBits(24)
        // An unset state fails rather than leaving the byte after the skipped bits unwritten.
        stream.writeU1(model.state.rawValue)
        return stream
    }

    override fun decode(stream: TapStreamReader): SinglePacketStoreInfo {
        val res = SinglePacketStoreInfo()

        stream.forwardBits(24)
        // Decode never looks at the skipped bits. The state comes from State.from applied to the
        // next U1 value.
        res.state = SinglePacketStoreInfo.State.from(stream.readU1())
        return res
    }

    override fun decode(rawBodyData: ByteArray): SinglePacketStoreInfo {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: SinglePacketStoreInfo): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        var _instance: SinglePacketStoreInfoConverter?  = null;
        fun instance() = _instance ?: SinglePacketStoreInfoConverter().also {
            _instance = it
        }
    }
}
