/*
 * Packs the five DataLogOption flags into 16 bits and unpacks them. Encode and decode walk the
 * same layout: 6 skipped bits then security and qos fill the first 8 bits, and 5 skipped bits then
 * logOnChange, rollingMode and autorun fill the next 8. The ByteArray overloads put a fresh reader
 * or writer around this.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.DataLogOption

class DataLogOptionConverter : StreamConverter<DataLogOption>, BodyConverter<DataLogOption> {
    companion object {
         var _instance: DataLogOptionConverter? = null
         fun instance(): DataLogOptionConverter{
             if(_instance == null){
                 _instance = DataLogOptionConverter()
             }
             return _instance!!
         }
    }
    override fun encode(model: DataLogOption, stream: TapStreamWriter): TapStreamWriter {
        // Unused bits are skipped between the flag fields
        stream.forwardBits(6)
        stream.writeBoolean(model.security)
        stream.writeBoolean(model.qos)
        // 6 skipped bits, 2 flags and these 5 skipped bits make 13 bits, so the last three flags
        // end exactly on bit 16.
        stream.forwardBits(5)
        stream.writeBoolean(model.logOnChange)
        stream.writeBoolean(model.rollingMode)
        stream.writeBoolean(model.autorun)
        return stream
    }
    override fun decode(stream: TapStreamReader): DataLogOption {
        val option = DataLogOption()
        // Each read and skip must mirror encode bit for bit. Moving one flag or changing a skip
        // count shifts every later flag onto the wrong bit.
        stream.forwardBits(6)
        option.security = stream.readBoolean()
        option.qos = stream.readBoolean()
        stream.forwardBits(5)
        option.logOnChange = stream.readBoolean()
        option.rollingMode = stream.readBoolean()
        option.autorun = stream.readBoolean()
        return option

    }
    override fun decode(rawBodyData: ByteArray): DataLogOption {
        return this.decode(TapStreamReader(rawBodyData))
    }
    override fun encode(model: DataLogOption): ByteArray {
        return this.encode(model, TapStreamWriter()).toBytes()
    }
}
