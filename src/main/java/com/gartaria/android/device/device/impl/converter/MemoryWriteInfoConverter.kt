/*
 * Encodes a memory write as a MemoryInfo header followed by the data bytes, and reuses the
 * writeMemoryInfo and readMemoryInfo stream helpers for the header. Decode reads the header first
 * and the data after it, in step with encode. The byte-array overloads wrap a fresh writer or
 * reader and defer to the stream methods.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.frame.readMemoryInfo
import com.gartaria.android.device.device.impl.frame.writeMemoryInfo
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo
import java.io.IOException

class MemoryWriteInfoConverter : StreamConverter<MemoryWriteInfo>, BodyConverter<MemoryWriteInfo> {
// writer

  override fun encode(
    model: MemoryWriteInfo,
    stream: TapStreamWriter
  ): TapStreamWriter {

      stream.writeMemoryInfo(model.info)
      // Data goes after the header, and on the decode side readBytes takes it with no length
      // argument.
      stream.writeBytes(model.data)
return stream
  }
  
  override fun encode(model: MemoryWriteInfo): ByteArray {
      return encode(model, TapStreamWriter()).toBytes()
  }

  @Throws(IOException::class)
  override fun decode(rawBodyData: ByteArray): MemoryWriteInfo {
      return decode(TapStreamReader(rawBodyData))
  }
// reader

  @Throws(IOException::class)
  override fun decode(stream: TapStreamReader): MemoryWriteInfo {
      val model = MemoryWriteInfo()
      model.info = stream.readMemoryInfo()
      // This must come after readMemoryInfo, because the header decides the offset where the data
      // starts.
      model.data = stream.readBytes()

return model
  }

  companion object {
      var _instance: MemoryWriteInfoConverter? = null
      fun instance(): MemoryWriteInfoConverter {
          if(_instance == null) _instance = MemoryWriteInfoConverter()
          
            return _instance!!
        }
    }
}
