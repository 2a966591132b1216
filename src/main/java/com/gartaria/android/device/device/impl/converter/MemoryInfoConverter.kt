/*
 * Maps a MemoryInfo model to a fixed nine-byte layout: a four-byte address, a four-byte length,
 * then a one-byte format code. Encode and decode walk the fields in the same order, and the
 * byte-array overloads just wrap a new writer or reader around the stream methods.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.MemoryInfo
import com.gartaria.android.device.device.impl.model.VariableFormat
import java.io.IOException

class MemoryInfoConverter : StreamConverter<MemoryInfo>, BodyConverter<MemoryInfo> {
// writer

  override fun encode(
    model: MemoryInfo,
    stream: TapStreamWriter
  ): TapStreamWriter {

      stream.writeU4(model.address)
      stream.writeU4(model.length)
      // Encode throws if format is unset; address and length always hold a value.
      stream.writeU1(model.format.rawValue)
return stream
  }
  
  override fun encode(model: MemoryInfo): ByteArray {
      return encode(model, TapStreamWriter()).toBytes()
  }

  @Throws(IOException::class)
  override fun decode(rawBodyData: ByteArray): MemoryInfo {
      return decode(TapStreamReader(rawBodyData))
  }
// reader

  @Throws(IOException::class)
  override fun decode(stream: TapStreamReader): MemoryInfo {
      // Fields are read in exactly the order encode writes them, so swapping two reads would shift
      // every later field.
      val model = MemoryInfo()
      model.address = stream.readU4()
      model.length = stream.readU4()
      model.format = VariableFormat.from(stream.readU1())
return model
  }

  companion object {
      var _instance: MemoryInfoConverter? = null
      fun instance(): MemoryInfoConverter {
          // Builds one converter on first use and hands back that object on later calls.
          if(_instance == null) _instance = MemoryInfoConverter()
          
            return _instance!!
        }
    }
}
