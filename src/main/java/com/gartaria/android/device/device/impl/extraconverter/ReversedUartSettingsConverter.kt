/*
 * Gives UartSettings a BodyConverter whose byte order is the reverse of UartSettingsConverter's.
 * encode reverses the wrapped encoding, and decode reverses the first eight input bytes before
 * handing them to the wrapped decoder.
 */
package com.gartaria.android.device.device.impl.extraconverter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.converter.UartSettingsConverter
import com.gartaria.android.device.device.impl.model.UartSettings
import java.io.IOException

class ReversedUartSettingsConverter(
  val uartSettingsConverter: UartSettingsConverter = UartSettingsConverter()
): BodyConverter<UartSettings> {

  override fun encode(model: UartSettings): ByteArray {
    // reverse works in place on the whole array, so the length is kept and the last byte of the
    // wrapped encoding comes first.
    val bs = uartSettingsConverter.encode(model)
    bs.reverse()
    return bs
  }

  @Throws(IOException::class)
  override fun decode(bytes: ByteArray): UartSettings {
    // Shorter input fails with IllegalArgumentException rather than the declared IOException.
    if (bytes.size < 8) throw IllegalArgumentException(
        "Encoded uart settings frame should be at least 8 bytes")
    // Only the first 8 bytes are used, in reversed order
    val bs = bytes.sliceArray(IntRange(0, 7))
    // sliceArray returned a copy, so reversing it leaves the caller's array untouched; bytes
    // [a,b,c,d,e,f,g,h,…] are parsed as [h,g,f,e,d,c,b,a].
    bs.reverse()
    return uartSettingsConverter.decode(TapStreamReader(bs))
  }
}
