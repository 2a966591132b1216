/*
 * Maps a LowPowerOptimisationLevel to and from the single raw value handled by readU1 and writeU1.
 * As with the other enum converters, the stream methods work on a shared reader or writer and
 * encode returns that same writer. The ByteArray methods each build a fresh one for a standalone
 * body.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.LowPowerOptimisationLevel

class LowPowerOptimisationLevelConverter :
        StreamConverter<LowPowerOptimisationLevel>, BodyConverter<LowPowerOptimisationLevel> {
    override fun decode(stream: TapStreamReader): LowPowerOptimisationLevel {
        val read = stream.readU1()
        // A raw value with no matching constant makes from return null, which is raised as an
        // IllegalArgumentException carrying that value.
        return LowPowerOptimisationLevel.from(read) ?: throw IllegalArgumentException("'${read}' is not a valid value enum LowPowerOptimisationLevel")
    }

    override fun encode(model: LowPowerOptimisationLevel, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): LowPowerOptimisationLevel {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: LowPowerOptimisationLevel): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        @Suppress("ObjectPropertyName")
        var _instance: LowPowerOptimisationLevelConverter? = null
        fun instance(): LowPowerOptimisationLevelConverter {
            if(_instance == null) {
                _instance = LowPowerOptimisationLevelConverter()
            }
            return _instance!!
        }
    }
}
