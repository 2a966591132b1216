/*
 * Converts a TapVersion to and from a U1 major, a U1 minor and a U2 patch, in that order. Unlike
 * the other converters shown, the class is public rather than internal. The byte-array overloads
 * wrap the stream methods in a fresh reader or writer.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.TapVersion

class TapVersionConverter : StreamConverter<TapVersion>, BodyConverter<TapVersion> {

    override fun encode(model: TapVersion, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.major)
        stream.writeU1(model.minor)
        stream.writeU2(model.patch)
        return stream
    }

    override fun decode(stream: TapStreamReader): TapVersion {
        val res = TapVersion()

        res.major = stream.readU1()
        res.minor = stream.readU1()
        // Patch is read last and as the wider field, so moving it ahead of major or minor would
        // shift every later read.
        res.patch = stream.readU2()
        return res
    }

    override fun decode(rawBodyData: ByteArray): TapVersion {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: TapVersion): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        var _instance: TapVersionConverter?  = null;
        fun instance() = _instance ?: TapVersionConverter().also {
            _instance = it
        }
    }
}
