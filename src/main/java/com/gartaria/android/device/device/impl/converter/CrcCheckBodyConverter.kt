/*
 * Serialises a CrcCheckBody as three U4 fields in the order address, size, crc, 12 bytes in all,
 * and reads them back in that same order. The stream methods do the field work. The ByteArray
 * overloads start a new reader over the array or a new writer and return its bytes.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.CrcCheckBody

class CrcCheckBodyConverter : StreamConverter<CrcCheckBody>, BodyConverter<CrcCheckBody> {
    companion object {
         var _instance: CrcCheckBodyConverter? = null
         fun instance(): CrcCheckBodyConverter{
             if(_instance == null){
                 _instance = CrcCheckBodyConverter()
             }
             return _instance!!
         }
    }
    override fun encode(model: CrcCheckBody, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU4(model.address)
        stream.writeU4(model.size)
        stream.writeU4(model.crc)
        return stream
    }
    override fun decode(stream: TapStreamReader): CrcCheckBody {
        // Reads must follow encode's order exactly, since the fields carry no tags. Swapping two
        // reads would silently mix up address, size and crc.
        val body = CrcCheckBody()
        body.address = stream.readU4()
        body.size = stream.readU4()
        body.crc = stream.readU4()
        return body

    }
    override fun decode(rawBodyData: ByteArray): CrcCheckBody {
        return this.decode(TapStreamReader(rawBodyData))
    }
    override fun encode(model: CrcCheckBody): ByteArray {
        return this.encode(model, TapStreamWriter()).toBytes()
    }
}
