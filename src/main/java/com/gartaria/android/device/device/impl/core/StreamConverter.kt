/*
 * Declares a two-way converter between a model T and the tap stream reader and writer.
 */
package com.gartaria.android.device.device.impl.core

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import java.io.IOException

interface StreamConverter<T> {

  @Throws(IOException::class)
  fun decode(stream: TapStreamReader): T

  /**
   * With no writer given, encode writes into a new TapStreamWriter(512); it returns the writer so
   * callers can keep writing or take its bytes.
   */
  fun encode(
    model: T,
    stream: TapStreamWriter = TapStreamWriter(512)
  ): TapStreamWriter

}
