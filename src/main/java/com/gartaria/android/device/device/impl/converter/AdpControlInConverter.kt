/*
 * Serialises the ADP control input as two two-byte unsigned values in a row, the command's raw
 * value and then the parameter, for 4 bytes in total. The stream methods fill or emit the model in
 * that fixed order. The byte-array overloads only wrap a new reader or writer around them.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.AdpControlIn

open class AdpControlInConverter : StreamConverter<AdpControlIn>, BodyConverter<AdpControlIn> {
    override fun encode(model: AdpControlIn, stream: TapStreamWriter): TapStreamWriter {
        // Throws UninitializedPropertyAccessException if command is unset; both fields are written
        // as two-byte unsigned values, command first.
        stream.writeU2(model.command.rawValue)
        stream.writeU2(model.param)
        return stream
    }

    override fun decode(stream: TapStreamReader): AdpControlIn {
        val adpControlIn = AdpControlIn()
        // The raw number is mapped back through Command.from before param is read, mirroring the
        // order in which encode writes the two fields.
        adpControlIn.command = AdpControlIn.Command.from(stream.readU2())
        adpControlIn.param = stream.readU2()
        return adpControlIn
    }

    override fun decode(rawBodyData: ByteArray): AdpControlIn {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: AdpControlIn): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: AdpControlInConverter? = null
        /**
         * The converter is built on the first call and the same object is returned afterwards.
         * Because _instance is a public var, assigning it changes what later calls receive.
         */
        fun instance() : AdpControlInConverter {
            if(_instance == null) {
                _instance = AdpControlInConverter()
            }
            return _instance!!
        }
    }
}
