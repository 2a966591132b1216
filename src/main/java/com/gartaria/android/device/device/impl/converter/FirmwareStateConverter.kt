/*
 * Converts a FirmwareState to and from one byte, inside a shared TapStream or as a standalone body
 * ByteArray. Decode reads a U1 and resolves it with FirmwareState.from, and encode writes rawValue
 * back. The ByteArray overloads delegate to these through a newly made reader or writer.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.FirmwareState
import java.io.IOException

class FirmwareStateConverter : StreamConverter<FirmwareState>, BodyConverter<FirmwareState> {
    companion object {
         var _instance: FirmwareStateConverter? = null
         /**
          * Makes the converter on the first call and keeps returning that instance after that.
          */
         fun instance(): FirmwareStateConverter{
             if(_instance == null){
                 _instance = FirmwareStateConverter()
             }
             return _instance!!
         }
    }
    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): FirmwareState {
        val value = stream.readU1()
        // An unknown byte yields null from from, which is turned into IllegalArgumentException
        // quoting the value.
        return FirmwareState.from(value) ?: throw IllegalArgumentException("'${value}' is not a valid value enum FirmwareState")
    }
    override fun encode(model: FirmwareState, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }
    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): FirmwareState {
        return this.decode(TapStreamReader(rawBodyData))
    }
    override fun encode(model: FirmwareState): ByteArray {
        return this.encode(model, TapStreamWriter()).toBytes()
    }
}
