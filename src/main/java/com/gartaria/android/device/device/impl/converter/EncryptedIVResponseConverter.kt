/*
 * Lays out an EncryptedIVResponse as IV bytes with the response bytes appended right after them,
 * with no length prefix. Decoding splits the two parts only by the fixed IV size. The ByteArray
 * overloads wrap the stream methods with a fresh reader or writer, so a body is handled with the
 * same layout.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.EncryptedIVResponse

class EncryptedIVResponseConverter : StreamConverter<EncryptedIVResponse>, BodyConverter<EncryptedIVResponse> {
    companion object {
         var _instance: EncryptedIVResponseConverter? = null
         fun instance(): EncryptedIVResponseConverter{
             if(_instance == null){
                 _instance = EncryptedIVResponseConverter()
             }
             return _instance!!
         }
    }
    override fun encode(model: EncryptedIVResponse, stream: TapStreamWriter): TapStreamWriter {
        // Both iv and response must be set before encoding; an unset one throws
        // UninitializedPropertyAccessException.
        stream.writeBytes(model.iv)
        // A round trip keeps iv and response apart only if iv is exactly 16 bytes, since decode
        // has no other way to find its end.
        stream.writeBytes(model.response)
        return stream
    }
    override fun decode(stream: TapStreamReader): EncryptedIVResponse {
        val result = EncryptedIVResponse()
        // 16-byte IV, the rest of the stream is the response
        result.iv = stream.readBytes(16)
        result.response = stream.readBytes()
        return result

    }
    override fun decode(rawBodyData: ByteArray): EncryptedIVResponse {
        return this.decode(TapStreamReader(rawBodyData))
    }
    override fun encode(model: EncryptedIVResponse): ByteArray {
        return this.encode(model, TapStreamWriter()).toBytes()
    }
}
