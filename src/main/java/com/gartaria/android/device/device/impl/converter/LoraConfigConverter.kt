/*
 * Maps LoraConfig to and from five booleans read and written back to back, with no skipped bits
 * ahead of them. decode and encode share the order classA, classB, classC, dataLoggingEnabled,
 * singlePacketEnabled. A field added or moved in one method must be matched in the other, or each
 * later flag is read from its neighbour's slot.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.LoraConfig

class LoraConfigConverter:
        StreamConverter<LoraConfig>, BodyConverter<LoraConfig> {
    override fun decode(stream: TapStreamReader): LoraConfig {
        // Each decode starts from a new LoraConfig and sets all five fields, so no default
        // survives.
        val model = LoraConfig()
        model.classA = stream.readBoolean()
        model.classB = stream.readBoolean()
        model.classC = stream.readBoolean()
        model.dataLoggingEnabled = stream.readBoolean()
        model.singlePacketEnabled = stream.readBoolean()
        return model
    }

    override fun encode(model: LoraConfig, stream: TapStreamWriter): TapStreamWriter {
        stream.writeBoolean(model.classA)
        stream.writeBoolean(model.classB)
        stream.writeBoolean(model.classC)
        stream.writeBoolean(model.dataLoggingEnabled)
        stream.writeBoolean(model.singlePacketEnabled)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): LoraConfig {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: LoraConfig): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        @Suppress("ObjectPropertyName")
        var _instance: LoraConfigConverter? = null
        fun instance(): LoraConfigConverter {
            if(_instance == null) {
                _instance = LoraConfigConverter()
            }
            return _instance!!
        }
    }
}
