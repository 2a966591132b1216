/*
 * Extension functions that turn a TapRequest into an APDU request and convert between device
 * commands, method enums and path strings. A Command becomes a TapRequest through fromCommand,
 * which uses from and Path.fromString. asApduModel then serializes that request and wraps the
 * bytes in an ApduRequest header.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.communication.client.impl.converter.writeTapRequest
import com.gartaria.android.core.algo.apdu.APDUStatusCode
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.request.Command
import com.gartaria.android.device.api.client.request.MethodType

fun TapRequest.asApduModel(): ApduRequest {
    val writer = TapStreamWriter(512)
    val request = writer.writeTapRequest(this)
    val data = request.toBytes()
    val header = ApduRequest.Header()
    header.cla = TapApduRequest.Default.CLA.rawValue
    // GET gets its own instruction code, while PUT and POST share one; any other method type
    // throws InternalError.
    when (this.header.methodType) {
        TapRequest.MethodType.GET -> header.ins = TapApduRequest.MethodType.GET.rawValue
        TapRequest.MethodType.PUT, TapRequest.MethodType.POST -> header.ins =
            TapApduRequest.MethodType.PUT_OR_POST.rawValue
        else -> throw InternalError("Cannot convert this requet to a valid apdu. ${this.header.methodType} not implemeted")
    }
    // The serialized request becomes the APDU body, and lc is set to its length, so a 40-byte body
    // gives lc 40.
    header.lc = data.size.toUInt()
    return ApduRequest(header, data)
}

/**
 * This when is exhaustive with no else, so adding a value to either enum stops compilation until
 * it is mapped here and in toMethod.
 */
fun TapRequest.Companion.from(method: MethodType): TapRequest.MethodType {
    return when (method) {
        MethodType.GET -> TapRequest.MethodType.GET
        MethodType.POST -> TapRequest.MethodType.POST
        MethodType.PUT -> TapRequest.MethodType.PUT
    }
}

fun TapRequest.Companion.toMethod(method: TapRequest.MethodType): MethodType {
    return when (method) {
        TapRequest.MethodType.GET -> MethodType.GET
        TapRequest.MethodType.POST -> MethodType.POST
        TapRequest.MethodType.PUT -> MethodType.PUT
    }
}

fun TapRequest.Companion.fromCommand(command: Command): TapRequest {
    val path = TapRequest.Path.fromString(command.command)
    val header = TapRequest.Header(from(command.method), path)
    // A command with null data gets an empty body instead of null.
    return TapRequest(header, command.data ?: ByteArray(0))
}

fun TapRequest.Path.Companion.fromString(path: String): TapRequest.Path {
    // Segment 0 is the text before the leading slash, so "/3/0/1" splits to ["", "3", "0", "1"],
    // giving objectId 3, objectInstanceId 0 and resourceId 1. Trailing empty segments are dropped,
    // a missing or empty segment leaves its field at the default, and non-numeric text makes
    // toUInt throw NumberFormatException.
    val segments = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    val result = TapRequest.Path()
    if (segments.size > 1 && segments[1].isNotEmpty()) {
        result.objectId = segments[1].toUInt()
    }
    if (segments.size > 2 && segments[2].isNotEmpty()) {
        result.objectInstanceId = segments[2].toUInt()
    }
    if (segments.size > 3 && segments[3].isNotEmpty()) {
        result.resourceId = segments[3].toUInt()
    }
    return result
}

fun TapRequest.Path.toResourceUrlString(): String {
    // An instance id of 0xFFFF is left out of the url
    val instanceId = if(this.objectInstanceId == UShort.MAX_VALUE.toUInt()) "" else this.objectInstanceId
    // Example: objectId 3, instance 0xFFFF and resource 5 render as "/3//5".
    return "/$objectId/$instanceId/$resourceId"
}

fun ApduResponse.isSuccessful() = this.status == APDUStatusCode.SUCCESSFUL.toUInt()
