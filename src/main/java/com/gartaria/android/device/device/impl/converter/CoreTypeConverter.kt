/*
 * Maps CoreType to and from a single byte, either within an ongoing TapStream or as a whole body
 * ByteArray. Decoding reads one U1 and looks it up with CoreType.from. Encoding writes rawValue
 * and returns the same writer, so callers can keep appending to it.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.CoreType
import java.io.IOException

class CoreTypeConverter : StreamConverter<CoreType>, BodyConverter<CoreType> {
    companion object {
         var _instance: CoreTypeConverter? = null
         /**
          * Creates one converter on the first call and returns it on each later call.
          */
         fun instance(): CoreTypeConverter{
             if(_instance == null){
                 _instance = CoreTypeConverter()
             }
             return _instance!!
         }
    }
    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): CoreType {
        val value = stream.readU1()
        // If from finds no entry for the byte it returns null, so decoding fails with
        // IllegalArgumentException carrying the raw value.
        return CoreType.from(value) ?: throw IllegalArgumentException("'${value}' is not a valid value enum CoreType")
    }
    override fun encode(model: CoreType, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }
    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): CoreType {
        return this.decode(TapStreamReader(rawBodyData))
    }
    override fun encode(model: CoreType): ByteArray {
        return this.encode(model, TapStreamWriter()).toBytes()
    }
}
