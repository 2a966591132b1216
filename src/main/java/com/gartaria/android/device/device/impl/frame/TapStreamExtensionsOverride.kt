/*
 * Writes one MultiRequest item as a length-prefixed sub-request followed by its expected return
 * code.
 */
package com.gartaria.android.device.device.impl.frame

import com.gartaria.android.communication.client.impl.converter.writeTapRequest
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.MultiRequest

fun TapStreamWriter.writeMultiRequestRequestItem(model: MultiRequest.RequestItem): TapStreamWriter {
  // The sub-request is serialized into its own writer first so its size is known before the
  // prefix; a 10-byte sub-request becomes writeU2(10), its 10 bytes, then the code through
  // writeU1.
  val subRequest = TapStreamWriter(512).writeTapRequest(model.request).toBytes()
  writeU2(subRequest.size.toUInt())
  writeBytes(subRequest)
  writeU1(model.expectedCodeRet)
  return this
}
