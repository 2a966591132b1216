/*
 * Converts a SCRAM login response body between its model and bytes laid out as server nonce (U4),
 * salt, then iteration count (U4). The stream methods do the field work. The byte-array overloads
 * wrap them in a fresh reader or writer. The companion keeps a lazily created instance for reuse.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody

internal class ScramLoginResponseBodyConverter : StreamConverter<ScramLoginResponseBody>,
    BodyConverter<ScramLoginResponseBody> {

    override fun encode(model: ScramLoginResponseBody, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU4(model.serverNonce)
        // Writes the salt at whatever length it has, while decode reads back exactly 4 bytes, so a
        // round trip only holds for a 4-byte salt.
        stream.writeBytes(model.salt)
        stream.writeU4(model.iterationNumber)
        return stream
    }

    override fun decode(stream: TapStreamReader): ScramLoginResponseBody {
        val res = ScramLoginResponseBody()

        res.serverNonce = stream.readU4()
        res.salt = stream.readBytes(4)
        res.iterationNumber = stream.readU4()

        return res
    }

    override fun decode(rawBodyData: ByteArray): ScramLoginResponseBody {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: ScramLoginResponseBody): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        var _instance: ScramLoginResponseBodyConverter?  = null;
        fun instance() = _instance ?: ScramLoginResponseBodyConverter().also {
            _instance = it
        }
    }
}
