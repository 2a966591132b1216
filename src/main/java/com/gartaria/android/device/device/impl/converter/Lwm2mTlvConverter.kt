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
      // A null field here throws NullPointerException before the stream is complete.
      stream.writeBoolean(model.identifierLength!!)
      stream.writeBitsInt(model.lengthType.toUInt(), 2)
      stream.writeBitsInt(model.other.toUInt(), 3)
      stream.writeBytes(model.identifier!!)
      stream.writeU2(model.len!!)
      stream.writeBytes(model.value!!)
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
      model.identifierType = stream.readBitsInt(2).toInt()
      model.identifierLength = stream.readBoolean()
      model.lengthType = stream.readBitsInt(2).toInt()
      model.other = stream.readBitsInt(3).toInt()
      // The identifier is always read as one byte, while encode writes the whole array, so a
      // longer identifier would not survive a round trip.
      model.identifier = stream.readBytes(1)
      model.len = stream.readU2()
      // Value takes every remaining byte; len is read but does not bound it.
      model.value = stream.readBytes()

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
