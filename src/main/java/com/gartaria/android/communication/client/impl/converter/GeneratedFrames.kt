/*
 * Paired reader and writer extensions move each frame model to and from a byte stream, one field
 * at a time in a fixed order. A decoder fills a fresh model from the stream, and its encoder
 * writes the same fields in the same order, so the two must change together. Nested parts such as
 * the request header, path and APDU header have their own functions, called from the outer one.
 * Several reads take either all remaining bytes or a length from an earlier field, so field order
 * decides where each piece ends. Encoders return the writer so calls can be chained.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.ApduRequest
import com.gartaria.android.communication.client.impl.model.ApduResponse
import com.gartaria.android.communication.client.impl.model.TapApduRequest
import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapRequest
import com.gartaria.android.communication.client.impl.model.TapResponse
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

fun TapStreamReader.readTapRequest(): TapRequest {
    val model = TapRequest()
    model.header = readTapRequestHeader()
    // The payload takes every byte left in the stream, so a TapRequest must be the last thing the
    // reader holds.
    model.payload = readBytes()
    return model
}

/**
 * The header is one method byte followed by three 16-bit path fields, which makes 7 bytes in all.
 */
fun TapStreamReader.readTapRequestHeader(): TapRequest.Header {
    val model = TapRequest.Header()
    model.methodType = TapRequest.MethodType.from(readU1())
    model.path = readTapRequestPath()
    return model
}

fun TapStreamReader.readTapRequestPath(): TapRequest.Path {
    val model = TapRequest.Path()
    model.objectId = readU2()
    model.objectInstanceId = readU2()
    model.resourceId = readU2()
    return model
}

fun TapStreamReader.readTapResponse(): TapResponse {
    val model = TapResponse()
    model.codeRet = readU1()
    // After the one-byte return code, data takes the rest of the stream.
    model.data = readBytes()
    return model
}

fun TapStreamReader.readApduResponse(): ApduResponse {
    val model = ApduResponse()
    // The last two bytes are the status word. For example, a 10-byte response gives 8 data bytes
    // followed by the status.
    model.data = readBytes(streamSize - 2)
    model.status = readU2()
    return model
}

fun TapStreamReader.readApduRequest(): ApduRequest {
    val model = ApduRequest()
    model.header = readApduRequestHeader()
    // The data length comes from lc, the fifth header byte. Any bytes after those lc bytes are
    // left unread.
    model.data = readBytes(model.header.lc.toLong())
    return model
}

fun TapStreamReader.readApduRequestHeader(): ApduRequest.Header {
    val model = ApduRequest.Header()
    model.cla = readU1()
    model.ins = readU1()
    model.p1 = readU1()
    model.p2 = readU1()
    model.lc = readU1()
    return model
}

fun TapStreamReader.readTapApduRequest(): TapApduRequest {
    val model = TapApduRequest()
    return model
}

fun TapStreamReader.readTapEncryptedFrame(): TapEncryptedFrame {
    val model = TapEncryptedFrame()
    model.id = readU2()
    model.len = readU2()
    model.payload = readBytes(model.len.toLong())
    // Padding brings the id, len, payload and 4-byte crc up to a multiple of 16. With len 10: 18 %
    // 16 = 2, so 14 padding bytes are read and the frame is 32 bytes. With len 8: 16 % 16 = 0, and
    // the outer modulo turns 16 into 0, so no padding is added.
    model.padding = readBytes(run {
        val padLen = 16L
        val currLen = (model.len.toLong() + 4L + 4L)
        (padLen - (currLen % padLen)) % padLen
    })
    // The checksum is read last, after the padding.
    model.crc = readU4()
    return model
}
// -----------------------------
// --- Encoders --------------
// -----------------------------

fun TapStreamWriter.writeTapRequest(model: TapRequest): TapStreamWriter {
    writeTapRequestHeader(model.header)
    // The !! operator throws if payload was never set.
    writeBytes(model.payload!!)
    return this
}

/**
 * This overload gives the same bytes as writeTapRequestHeader and lets callers choose by argument
 * type.
 */
fun TapStreamWriter.write(model: TapRequest.Header)
        = writeTapRequestHeader(model)


fun TapStreamWriter.writeTapRequestHeader(model: TapRequest.Header): TapStreamWriter {
    // methodType must be set. Its rawValue is written as a single byte.
    writeU1(model.methodType!!.rawValue)
    writeTapRequestPath(model.path)
    return this
}

fun TapStreamWriter.write(model: TapRequest.Path)
        = writeTapRequestPath(model)


fun TapStreamWriter.writeTapRequestPath(model: TapRequest.Path): TapStreamWriter {
    writeU2(model.objectId)
    writeU2(model.objectInstanceId)
    writeU2(model.resourceId)
    return this
}

fun TapStreamWriter.writeTapResponse(model: TapResponse): TapStreamWriter {
    writeU1(model.codeRet)
    writeBytes(model.data!!)
    return this
}

fun TapStreamWriter.writeApduResponse(model: ApduResponse): TapStreamWriter {
    // Data comes before the status, mirroring readApduResponse.
    writeBytes(model.data!!)
    writeU2(model.status)
    return this
}

fun TapStreamWriter.writeApduRequest(model: ApduRequest): TapStreamWriter {
    writeApduRequestHeader(model.header)
    writeBytes(model.data!!)
    return this
}

fun TapStreamWriter.write(model: ApduRequest.Header)
        = writeApduRequestHeader(model)


fun TapStreamWriter.writeApduRequestHeader(model: ApduRequest.Header): TapStreamWriter {
    writeU1(model.cla)
    writeU1(model.ins)
    writeU1(model.p1)
    writeU1(model.p2)
    // lc is written as given and is not computed from data. If it differs from the data size,
    // readApduRequest will split the bytes wrongly.
    writeU1(model.lc)
    return this
}

fun TapStreamWriter.writeTapEncryptedFrame(model: TapEncryptedFrame): TapStreamWriter {
    writeU2(model.id)
    writeU2(model.len)
    writeBytes(model.payload!!)
    // The padding length uses the same formula as readTapEncryptedFrame.
    writeFunction("padding", null, model.padding, run {
        val padLen = 16L
        val currLen = (model.len.toLong() + 4L + 4L)
        (padLen - (currLen % padLen)) % padLen
    })
    // model.crc is not written here; the checksum bytes come from appendCRC instead.
    appendCRC()
    return this
}

fun TapStreamWriter.writeTapApduRequest(model: TapApduRequest): TapStreamWriter {
    return this
}
