/*
 * Converts an Lwm2mTlv model to and from bytes by handing the work to the stream extension
 * functions readLwm2mTlv and writeLwm2mTlv. The byte-array overloads wrap a fresh TapStreamWriter
 * or TapStreamReader and then call the stream overloads, so both paths share one layout.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.frame.readLwm2mTlv
import com.gartaria.android.device.device.impl.frame.writeLwm2mTlv
import com.gartaria.android.device.device.impl.model.Lwm2mTlv

class Lwm2mTlvConverter : StreamConverter<Lwm2mTlv>, BodyConverter<Lwm2mTlv> {
// writer

  override fun encode(
    model: Lwm2mTlv,
    stream: TapStreamWriter
  ): TapStreamWriter {
      return stream.writeLwm2mTlv(model)
  }
  
  /**
   * Starts from an empty writer, so the returned bytes hold only this model.
   */
  override fun encode(model: Lwm2mTlv): ByteArray {
      return encode(model, TapStreamWriter()).toBytes()
  }

  override fun decode(rawBodyData: ByteArray): Lwm2mTlv {
      return decode(TapStreamReader(rawBodyData))
  }
// reader

  override fun decode(stream: TapStreamReader): Lwm2mTlv {
      return stream.readLwm2mTlv()
  }

  companion object {
      var _instance: Lwm2mTlvConverter? = null
      /**
       * Creates the converter on the first call and returns that same object on later calls.
       */
      fun instance(): Lwm2mTlvConverter {
          if(_instance == null) _instance = Lwm2mTlvConverter()
          
            return _instance!!
        }
    }
}
