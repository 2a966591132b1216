/*
 * Stores the two available-function flags in one 8-bit group: 6 leading bits carry no field, then
 * debug, then dataLog. Encode and decode skip the same 6 bits and handle the flags in the same
 * order, which keeps the pair round-trip consistent. The byte-array overloads only add a fresh
 * reader or writer.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.AvailableFunction

open class AvailableFunctionConverter : StreamConverter<AvailableFunction>, BodyConverter<AvailableFunction> {
    override fun encode(model: AvailableFunction, stream: TapStreamWriter): TapStreamWriter {
        // Forwarding over the 6 bits means encode puts no model data there. As a result, debug
        // lands in the seventh bit and dataLog in the last of the 8.
        stream.forwardBits(6) // 6 bits
        stream.writeBoolean(model.debug) // 1 bit
        stream.writeBoolean(model.dataLog) // 1 bit
        return stream
    }

    override fun decode(stream: TapStreamReader): AvailableFunction {
        val availableFunctions = AvailableFunction()
        stream.forwardBits(6) // 6 bits
        availableFunctions.debug = stream.readBoolean() // 1 bit
        availableFunctions.dataLog = stream.readBoolean() // 1 bit
        return availableFunctions
    }

    override fun decode(rawBodyData: ByteArray): AvailableFunction {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: AvailableFunction): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: AvailableFunctionConverter? = null
        fun instance() : AvailableFunctionConverter {
            if(_instance == null) {
                _instance = AvailableFunctionConverter()
            }
            return _instance!!
        }
    }
}
