/*
 * Serializes a MultiRequest as a plain run of request items with no count in front of them. Encode
 * writes each item in list order. Decode keeps reading items until the stream reports end of
 * input, so only the stream's end bounds the item list.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.frame.readMultiRequestRequestItem
import com.gartaria.android.device.device.impl.frame.writeMultiRequestRequestItem
import com.gartaria.android.device.device.impl.model.MultiRequest
import java.io.IOException

class MultiRequestConverter : StreamConverter<MultiRequest>, BodyConverter<MultiRequest> {
// writer

  override fun encode(
    model: MultiRequest,
    stream: TapStreamWriter
  ): TapStreamWriter {

      // An empty request list writes nothing to the stream.
      for (item in model.requests) {
          stream.writeMultiRequestRequestItem(item)
      }
return stream
  }
  
  override fun encode(model: MultiRequest): ByteArray {
      return encode(model, TapStreamWriter()).toBytes()
  }

  @Throws(IOException::class)
  override fun decode(rawBodyData: ByteArray): MultiRequest {
      return decode(TapStreamReader(rawBodyData))
  }
// reader

  @Throws(IOException::class)
  override fun decode(stream: TapStreamReader): MultiRequest {
      val model = MultiRequest()

      // Reading stops only at end of stream, so this body must be the last thing in the stream. An
      // empty stream yields an empty request list.
      while(!stream.isEof) {
              model.requests.add(stream.readMultiRequestRequestItem())
            }

return model
  }

  companion object {
      var _instance: MultiRequestConverter? = null
      fun instance(): MultiRequestConverter {
          if(_instance == null) _instance = MultiRequestConverter()
          
            return _instance!!
        }
    }
}
