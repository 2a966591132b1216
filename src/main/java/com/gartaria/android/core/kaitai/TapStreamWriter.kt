/*
 * Builds a byte buffer for tap messages on top of ByteBufferStreamWriter, adding bit-level writes,
 * fixed-width strings, padding and a CRC over written bytes. Single bits are collected MSB first
 * into the inherited bits byte, which is written out as one byte only once bitsLeft reaches zero.
 * Byte writes made while a bit byte is partly filled therefore land before that pending byte.
 * toBytes flushes a completed bit byte before returning the buffer.
 */
package com.gartaria.android.core.kaitai

import com.gartaria.android.core.algo.crc.CRC
import kotlin.experimental.and
import kotlin.experimental.inv
import kotlin.experimental.or

class TapStreamWriter: ByteBufferStreamWriter {
    constructor(initialCapacity: Int = 512): super(initialCapacity)

    /**
     * Moves the buffer to offset and computes the CRC over the position - offset bytes written
     * since then; for example, offset 0 and position 10 cover 10 bytes. The result is written
     * through writeS4 as a signed 32-bit int.
     */
    fun appendCRC(offset: Int = 0) {
        val position = bb.position()
        bb.position(offset)
        writeS4(CRC.fromBytes(this.bb, position - offset).toInt())
    }

    /**
     * Writes the n lowest bits of v, most significant bit first
     */
    fun writeBitsInt(v: UInt, n: Int) {
        writeBitsInt(v.toLong(), n)
    }

    fun writeBitsInt(v: Long, n: Int) {
        // Walks from bit n-1 down to 0, so writeBitsInt(5, 3) writes true, false, true.
        for (i in n-1 downTo 0) {
            writeBoolean( (v shr i).and(0x1L) == 1L )
        }
    }

    fun forwardBits(n: Int) {
        writeBitsInt(0L, n)
    }

    fun writeBoolean(value: Boolean) {
        _flushBitsLeftIfNeeded()
        // Mask for the next free bit: with bitsLeft 8 it is 0x80, and with bitsLeft 1 it is 0x01.
        val b = 1.shl(bitsLeft-1).toByte()
        if (value) {
            bits = bits.or(b)
        }
        else bits = bits.and(b.inv())
        bitsLeft--
        _flushBitsLeftIfNeeded()
    }

    /**
     * Fixed-width field: the value is cut to length characters, its bytes to length bytes, and any
     * unused bytes stay zero.
     */
    fun writeStr(value: String, length: Int) {
        val data = if (value.length > length)
            value.substring(0, length)
        else value
        val bs = ByteArray(length)
        // The byte copy is capped at length, so a UTF-8 character that takes several bytes can be
        // cut off at the end.
        data.toByteArray().let { it.copyInto(bs, 0, 0, minOf(it.size, length)) }
        writeBytes(bs)
    }

    fun writeStr(value: String) {
        writeBytes(value.toByteArray())
    }

    override fun toBytes(): ByteArray {
        _flushBitsLeftIfNeeded()
        return super.toBytes()
    }

    private fun _flushBits() {
        writeU1(bits.toUInt())
        bitsLeft = 8
    }
    private fun _flushBitsLeftIfNeeded() {
        if (bitsLeft <= 0) _flushBits()
    }

    fun <T: Any?> writeFunction(
        functionId: String,
        nothing: Void?,
        fieldValue: T,
        fieldSize: Long?
    ) {
        when (functionId) {
            "padding" -> {
                // A ready byte array is written as is; otherwise fieldSize zero bytes are written.
                if (fieldValue is ByteArray) {
                    writeBytes(fieldValue)
                }
                else {
                    if (fieldSize == null) throw IllegalArgumentException("Padding function expect padding size as a second argument")
                    addPadding(fieldSize)
                }
            }
            else -> {
                throw NotImplementedError("Function writer $functionId is not implemented")
            }
        }
    }

    private fun addPadding(padSize: Long) {
        // padSize is narrowed to Int, and a negative size makes ByteArray throw.
        writeBytes(ByteArray(padSize.toInt()))
    }
}
