/*
 * Checks the byte layouts of TapStreamReader and TapStreamWriter by reading or writing fixed
 * bytes. The tests cover unsigned reads, bit fields packed most significant bit first, growth past
 * the first buffer with a trailing CRC, and integer and fixed-width string writes in both byte
 * orders.
 */
package com.gartaria.android.core.kaitai

import com.gartaria.android.core.algo.crc.CRC
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Stream reader and writer rules; Robolectric because the writer logs (android.util.Log) when it grows. */
@RunWith(RobolectricTestRunner::class)
class TapStreamTest {

    /**
     * Keeps the low 8 bits of each value, so 0xFF becomes the byte -1.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun unsignedReadsAboveSignedRange() {
        val reader = TapStreamReader(bytes(0xFF, 0xFF, 0xFE, 0xFF, 0xFF, 0xFF, 0xFE))
        assertEquals(255u, reader.readU1())
        // Big-endian: FF FE reads as 65534, where a signed 16-bit read would give -2.
        assertEquals(65534u, reader.readU2())
        assertEquals(4294967294u, reader.readU4())
        assertTrue(reader.isEof)
    }

    @Test
    fun bitsAcrossByteBoundaryMsbFirstBothWays() {
        // 101 | 011000111 | 0001  ->  1010 1100  0111 0001
        val writer = TapStreamWriter()
        writer.writeBitsInt(5u, 3)
        writer.writeBitsInt(199u, 9)
        writer.writeBitsInt(1u, 4)
        val written = writer.toBytes()
        assertArrayEquals(bytes(0xAC, 0x71), written)

        val reader = TapStreamReader(written)
        assertEquals(5, reader.readBitsInt(3))
        assertEquals(199, reader.readBitsInt(9))
        assertEquals(1, reader.readBitsInt(4))
        assertTrue(reader.isEof)

        // A byte read after a partly read byte starts at the next whole byte.
        val aligned = TapStreamReader(written)
        assertEquals(0xA, aligned.readBitsInt(4))
        // The four bits left in 0xAC are skipped, so the byte read is the second one.
        assertEquals(0x71u, aligned.readU1())
    }

    @Test
    fun writerGrowsPastFirstBufferAndAppendsCrc() {
        val body = ByteArray(600) { it.toByte() }
        val writer = TapStreamWriter() // 512 bytes at first
        writer.writeU1(0x01u)
        writer.writeBytes(body)
        // Offset 1 leaves the leading 0x01 out, so the 4-byte CRC covers only the 600-byte body,
        // as the reader's last check compares.
        writer.appendCRC(1)
        val frame = writer.toBytes()
        assertEquals(1 + 600 + 4, frame.size)

        val reader = TapStreamReader(frame)
        assertEquals(0x01u, reader.readU1())
        assertArrayEquals(body, reader.readBytes(600))
        assertEquals(CRC.fromBytes(body).toUInt(), reader.readU4())
        assertTrue(reader.isEof)
    }

    @Test
    fun eightByteWritesAreBigEndianWholeAndFixedStringKeepsItsWidth() {
        val writer = TapStreamWriter()
        writer.writeU2le(1u)
        writer.writeU8(0x01020304u)
        writer.writeU(0x1_0000_0002L, ByteBufferStreamWriter.Types.LONG)
        writer.writeStr("\u00e9\u00e9\u00e9", 4) // 6 bytes in UTF-8, cut to the 4-byte field
        // Two bytes for 1 little-endian, eight for 0x01020304, eight for high word 1 and low word
        // 2, then the first two-byte é twice: 22 bytes in all.
        assertArrayEquals(bytes(1, 0, 0, 0, 0, 0, 1, 2, 3, 4, 0, 0, 0, 1, 0, 0, 0, 2, 0xC3, 0xA9, 0xC3, 0xA9),
            writer.toBytes())
    }
}
