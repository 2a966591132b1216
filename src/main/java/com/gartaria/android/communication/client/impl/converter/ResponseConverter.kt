/*
 * Converts API Responses to and from APDU response bytes. A TAP response, made of a return code
 * and data, is carried as the APDU data and followed by a status word. Decoding checks the status
 * before it parses the inner frame. Encoding always stamps a successful status.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.ApduResponse
import com.gartaria.android.communication.client.impl.model.isSuccessful
import com.gartaria.android.core.algo.apdu.APDUStatusCode
import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.ResponseDecoder
import com.gartaria.android.device.api.client.converter.ResponseEncoder
import com.gartaria.android.device.api.client.response.Response

internal class ResponseConverter : ResponseDecoder, ResponseEncoder {
    override fun decode(data: ByteArray): Response<*> {
        val apduResponse = TapStreamReader(data).readApduResponse()
        // On a failing status the raw bytes go into the exception, and the inner frame is never
        // parsed.
        if (!apduResponse.isSuccessful()) {
            throw InvalidAPDUException(data)
        }
        val tapFrame = TapStreamReader(apduResponse.data).readTapResponse()
        // The inner type is fixed as Any, so callers cast the payload themselves.
        return tapFrame.toApiResponse<Any>()
    }

    override fun encode(value: Response<*>): ByteArray {
        val model = ApduResponse().apply {
            data = value.toBytes()
            // Encoding always reports SUCCESSFUL, whatever the response holds.
            status = APDUStatusCode.SUCCESSFUL.toUInt()
        }

        return TapStreamWriter(512).writeApduResponse(model).toBytes()
    }

    companion object {
        private const val TAG = "LWM2MResponseConverter"
    }
}
