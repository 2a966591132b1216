/*
 * Encodes a Modbus write as its ModbusOptions header followed by the data bytes, and uses the
 * writeModbusOptions and readModbusOptions stream helpers for the header. The byte-array overloads
 * wrap a fresh writer or reader and call the stream methods, so both entry points produce and
 * expect the same layout.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.frame.readModbusOptions
import com.gartaria.android.device.device.impl.frame.writeModbusOptions
import com.gartaria.android.device.device.impl.model.ModbusWriteOptions
import java.io.IOException

class ModbusWriteOptionsConverter : StreamConverter<ModbusWriteOptions>, BodyConverter<ModbusWriteOptions> {
// writer

  override fun encode(
    model: ModbusWriteOptions,
    stream: TapStreamWriter
  ): TapStreamWriter {

      stream.writeModbusOptions(model.options)
      // Data follows the options header, and decode reads it back with readBytes, which takes no
      // length argument.
      stream.writeBytes(model.data)
return stream
  }
  
  override fun encode(model: ModbusWriteOptions): ByteArray {
      return encode(model, TapStreamWriter()).toBytes()
  }

  @Throws(IOException::class)
  override fun decode(rawBodyData: ByteArray): ModbusWriteOptions {
      return decode(TapStreamReader(rawBodyData))
  }
// reader

  @Throws(IOException::class)
  override fun decode(stream: TapStreamReader): ModbusWriteOptions {
      val model = ModbusWriteOptions()
      // Read first, because the options header sits before the data in the encoded layout.
      model.options = stream.readModbusOptions()
      model.data = stream.readBytes()
return model
  }

  companion object {
      var _instance: ModbusWriteOptionsConverter? = null
      fun instance(): ModbusWriteOptionsConverter {
          if(_instance == null) _instance = ModbusWriteOptionsConverter()
          
            return _instance!!
        }
    }
}
