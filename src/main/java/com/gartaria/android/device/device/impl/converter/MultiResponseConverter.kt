/*
 * Turns a MultiResponse into back-to-back response items and back again, with no item count
 * written. Encode appends each response in list order. Decode reads items until end of stream, so
 * the list length comes only from how much data is left.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.frame.readMultiResponseResponseItem
import com.gartaria.android.device.device.impl.frame.writeMultiResponseResponseItem
import com.gartaria.android.device.device.impl.model.MultiResponse

class MultiResponseConverter : StreamConverter<MultiResponse>, BodyConverter<MultiResponse> {
// writer

  override fun encode(
    model: MultiResponse,
    stream: TapStreamWriter
  ): TapStreamWriter {

      // Items are written in list order, and decode appends them in the order they are read.
      for (item in model.responses) {
          stream.writeMultiResponseResponseItem(item)
      }
return stream
  }
  
  override fun encode(model: MultiResponse): ByteArray {
      return encode(model, TapStreamWriter()).toBytes()
  }

  override fun decode(rawBodyData: ByteArray): MultiResponse {
      return decode(TapStreamReader(rawBodyData))
  }
// reader

  override fun decode(stream: TapStreamReader): MultiResponse {
      val model = MultiResponse()

      // Consumes everything left in the stream, so nothing may follow this body. Zero remaining
      // bytes give an empty responses list.
      while(!stream.isEof) {
              model.responses.add(stream.readMultiResponseResponseItem())
            }

return model
  }

  companion object {
      var _instance: MultiResponseConverter? = null
      fun instance(): MultiResponseConverter {
          if(_instance == null) _instance = MultiResponseConverter()
          
            return _instance!!
        }
    }
}
