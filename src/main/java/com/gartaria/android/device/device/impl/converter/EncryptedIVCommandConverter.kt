/*
 * Frames an EncryptedIVCommand as its IV bytes followed directly by the command bytes, with no
 * length field between them. Decode finds the boundary only from the fixed IV size. The ByteArray
 * overloads build a new reader or writer around the stream methods, so a full body round-trips
 * through the same layout.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.EncryptedIVCommand

class EncryptedIVCommandConverter : StreamConverter<EncryptedIVCommand>, BodyConverter<EncryptedIVCommand> {
    companion object {
         var _instance: EncryptedIVCommandConverter? = null
         fun instance(): EncryptedIVCommandConverter{
             if(_instance == null){
                 _instance = EncryptedIVCommandConverter()
             }
             return _instance!!
         }
    }
    override fun encode(model: EncryptedIVCommand, stream: TapStreamWriter): TapStreamWriter {
        // Both iv and command must be set before encoding; an unset one throws
        // UninitializedPropertyAccessException.
        stream.writeBytes(model.iv)
        // Encoded output reads back to the same values only when iv is exactly 16 bytes, because
        // nothing records where iv ends.
        stream.writeBytes(model.command)
        return stream
    }
    override fun decode(stream: TapStreamReader): EncryptedIVCommand {
        val result = EncryptedIVCommand()
        // 16-byte IV, the rest of the stream is the command
        result.iv = stream.readBytes(16)
        result.command = stream.readBytes()
        return result

    }
    override fun decode(rawBodyData: ByteArray): EncryptedIVCommand {
        return this.decode(TapStreamReader(rawBodyData))
    }
    override fun encode(model: EncryptedIVCommand): ByteArray {
        return this.encode(model, TapStreamWriter()).toBytes()
    }
}
