/*
 * Splits a byte packet into chunks of chunkSize bytes, pads each chunk through ByteArrayHelper and
 * wraps it in a SinglePacketPart whose length and offset are counted in unitBlockSize blocks
 * rather than bytes.
 */
package com.gartaria.android.device.device.impl.singlepacket

import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.device.device.impl.model.SinglePacketPart
import kotlin.math.ceil

open class SinglePacketSplitter (
        var chunkSize: Int = DEFAULT_CHUNK_SIZE,
        var unitBlockSize: Int = DEFAULT_BLOCK_SIZE
) {

    /**
     * An empty packet yields an empty collection, and chunked throws if chunkSize is not positive.
     */
    fun chunk(packet: ByteArray): Collection<SinglePacketPart> {
        // Byte offset of the current chunk within the packet
        var offset = 0
        return packet.toList()       // ByteArray to List
                .chunked(chunkSize)  // Split list
                .map { elements: List<Byte> ->
                    var packetBuffer: ByteArray = elements.toByteArray()   // Convert list to ByteArray
                    val padSize = ByteArrayHelper.computePadSize(
                            packetBuffer.size,
                            unitBlockSize
                    )                                               // Compute pad size each chunk
                    if(padSize > 0) {
                        // copyOf fills the added bytes with zeros.
                        packetBuffer = packetBuffer.copyOf(packetBuffer.size + padSize)
                    }
                    // With the defaults and a 200-byte packet, the first part has 192 bytes, so
                    // len is 12 and offset is 0; if the 8-byte tail is padded to 16, it gets len 1
                    // and offset 12.
                    val part = SinglePacketPart(
                            len = ceil(packetBuffer.size.toDouble() / unitBlockSize).toLong().toUInt(),
                            offset = ceil(offset.toDouble() / unitBlockSize).toLong().toUInt(),
                            data = packetBuffer
                    )
                    // The running offset grows by the padded size, so later offsets include
                    // earlier padding; this relies on map visiting chunks in order.
                    offset += packetBuffer.size
                    part
                }

    }

    companion object {
        @JvmStatic
        val DEFAULT_CHUNK_SIZE = 192
        @JvmStatic
        val DEFAULT_BLOCK_SIZE = 16
    }

}
