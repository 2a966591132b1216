package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.Lwm2mTlv

class Lwm2mTlvConverter : StreamConverter<Lwm2mTlv>, BodyConverter<Lwm2mTlv> {
// writer

  override fun encode(
    model: Lwm2mTlv,
    stream: TapStreamWriter
  ): TapStreamWriter {

      // The first four fields pack into one byte as 2+1+2+3 bits, high to low; decode reads them
      // back in the same order and widths.
      stream.writeBitsInt(model.identifierType.toUInt(), 2)
      // An unset identifier or value throws before the stream is complete.
      stream.writeBoolean(model.identifierLength)
      stream.writeBitsInt(model.lengthType.toUInt(), 2)
      stream.writeBitsInt(model.other.toUInt(), 3)
      stream.writeBytes(model.identifier)
      // lengthType 0 has no length field (other holds the length); 1, 2 and 3 write it on as
      // many bytes.
      when (model.lengthType) {
          1 -> stream.writeU1(model.len)
          2 -> stream.writeU2(model.len)
          3 -> { stream.writeU1(model.len shr 16); stream.writeU2(model.len) }
      }
      stream.writeBytes(model.value)
return stream
  }
  
  override fun encode(model: Lwm2mTlv): ByteArray {
      return encode(model, TapStreamWriter()).toBytes()
  }

  override fun decode(rawBodyData: ByteArray): Lwm2mTlv {
      return decode(TapStreamReader(rawBodyData))
  }
// reader

  override fun decode(stream: TapStreamReader): Lwm2mTlv {
      val model = Lwm2mTlv()
      model.identifierType = stream.readBitsInt(2)
      model.identifierLength = stream.readBoolean()
      model.lengthType = stream.readBitsInt(2)
      model.other = stream.readBitsInt(3)
      // The identifier is one byte, or two when identifierLength is set.
      model.identifier = stream.readBytes(if (model.identifierLength) 2L else 1L)
      // lengthType 0 has no length field (other holds the length); 1, 2 and 3 read it from as
      // many bytes.
      model.len = when (model.lengthType) {
          0 -> model.other.toUInt()
          1 -> stream.readU1()
          2 -> stream.readU2()
          else -> stream.readU1().shl(16) or stream.readU2()
      }
      // Value takes len bytes, so any record after it is left in the stream.
      model.value = stream.readBytes(model.len.toLong())

return model
  }

  companion object {
      var _instance: Lwm2mTlvConverter? = null
      fun instance(): Lwm2mTlvConverter {
          // Lazy creation without a lock; concurrent first calls may each build an instance, which
          // only matters if the converter holds state.
          if(_instance == null) _instance = Lwm2mTlvConverter()
          
            return _instance!!
        }
    }
}
