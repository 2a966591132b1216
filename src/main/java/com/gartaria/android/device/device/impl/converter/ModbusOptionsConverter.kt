/*
 * Packs ModbusOptions into a fixed layout: one byte whose last two bits carry the object type,
 * then a one-byte slave, a two-byte address, a four-byte length and a one-byte format, nine bytes
 * in all. Encode and decode step through the same fields in the same order, and the byte-array
 * overloads wrap a fresh writer or reader around them.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.ModbusOptions
import com.gartaria.android.device.device.impl.model.VariableFormat
import java.io.IOException

class ModbusOptionsConverter : StreamConverter<ModbusOptions>, BodyConverter<ModbusOptions> {
// writer

  override fun encode(
    model: ModbusOptions,
    stream: TapStreamWriter
  ): TapStreamWriter {

      // Skips six bits so the two-bit object type completes the first byte. The raw value must fit
      // in 0..3; for example, raw value 2 is written as bits 10.
      stream.forwardBits(6)
      stream.writeBitsInt(model.objectType.rawValue, 2)
      stream.writeU1(model.slave)
      stream.writeU2(model.address)
      stream.writeU4(model.length)
      stream.writeU1(model.format.rawValue)
return stream
  }
  
  override fun encode(model: ModbusOptions): ByteArray {
      return encode(model, TapStreamWriter()).toBytes()
  }

  @Throws(IOException::class)
  override fun decode(rawBodyData: ByteArray): ModbusOptions {
      return decode(TapStreamReader(rawBodyData))
  }
// reader

  @Throws(IOException::class)
  override fun decode(stream: TapStreamReader): ModbusOptions {
      val model = ModbusOptions()
      stream.forwardBits(6)
      // The six-bit skip above must match the encoder's. The two bits read are converted to UInt
      // for the ObjectType lookup.
      model.objectType = ModbusOptions.ObjectType.from(stream.readBitsInt(2).toUInt())
      model.slave = stream.readU1()
      model.address = stream.readU2()
      model.length = stream.readU4()
      model.format = VariableFormat.from(stream.readU1())
return model
  }

  companion object {
      var _instance: ModbusOptionsConverter? = null
      fun instance(): ModbusOptionsConverter {
          if(_instance == null) _instance = ModbusOptionsConverter()
          
            return _instance!!
        }
    }
}
