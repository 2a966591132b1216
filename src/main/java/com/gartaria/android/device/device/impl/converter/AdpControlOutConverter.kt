/*
 * Encodes the ADP control reply as a two-byte result code followed by a two-byte parameter, 4
 * bytes in all, and decodes it back in the same order. The byte-array overloads wrap a fresh
 * TapStreamReader or TapStreamWriter around the stream methods, and instance() returns one shared
 * converter.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.AdpControlOut

open class AdpControlOutConverter : StreamConverter<AdpControlOut>, BodyConverter<AdpControlOut> {
    override fun encode(model: AdpControlOut, stream: TapStreamWriter): TapStreamWriter {
        // resultCode must be set before encoding, otherwise reading it throws; the
        // layout is two two-byte fields, result code first.
        stream.writeU2(model.resultCode.rawValue)
        stream.writeU2(model.param)
        return stream
    }

    override fun decode(stream: TapStreamReader): AdpControlOut {
        val adpControlOut = AdpControlOut()
        // The unsigned value from the stream is turned back into a ResultCode via from(), so the
        // set of numbers decode accepts is whatever that mapping defines.
        adpControlOut.resultCode = AdpControlOut.ResultCode.from(stream.readU2())
        adpControlOut.param      = stream.readU2()
        return adpControlOut
    }

    override fun decode(rawBodyData: ByteArray): AdpControlOut {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: AdpControlOut): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: AdpControlOutConverter? = null
        fun instance() : AdpControlOutConverter {
            if(_instance == null) {
                _instance = AdpControlOutConverter()
            }
            return _instance!!
        }
    }
}
