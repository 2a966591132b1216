/*
 * Converts a Command to and from bytes, with a TAP request carried inside an APDU request.
 * Encoding builds a TapRequest from the command, wraps it as an APDU model and serialises it.
 * Decoding reverses the steps: it parses the APDU, parses its data as a TAP request, then rebuilds
 * the Command from the path, payload and method type.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.TapRequest
import com.gartaria.android.communication.client.impl.model.asApduModel
import com.gartaria.android.communication.client.impl.model.fromCommand
import com.gartaria.android.communication.client.impl.model.toMethod
import com.gartaria.android.communication.client.impl.model.toResourceUrlString
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.request.Command
import com.gartaria.android.device.api.client.request.converter.RequestDecoder
import com.gartaria.android.device.api.client.request.converter.RequestEncoder

internal class RequestConverter : RequestEncoder, RequestDecoder {
    override fun encode(command: Command): ByteArray {
        val model = TapRequest.fromCommand(command).asApduModel()
        return TapStreamWriter(512).writeApduRequest(model).toBytes()
    }

    override fun decode(buffer: ByteArray): Command {
        val apduRequest = TapStreamReader(buffer).readApduRequest()
        // Only the lc data bytes of the APDU are parsed. Within them, the TAP payload takes
        // everything after the 7-byte header.
        val tapRequest = TapStreamReader(apduRequest.data).readTapRequest()
        return Command().apply {
            // The numeric object, instance and resource ids are turned back into the resource URL
            // string.
            command = tapRequest.header.path.toResourceUrlString()
            data = tapRequest.payload
            method = TapRequest.toMethod(tapRequest.header.methodType)
        }
    }

    companion object {
        private const val TAG = "RequestConverter"
    }
}
