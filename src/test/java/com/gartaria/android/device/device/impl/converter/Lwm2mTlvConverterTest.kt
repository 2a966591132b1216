package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readLwm2mTlv
import com.gartaria.android.device.device.impl.frame.writeLwm2mTlv
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** LWM2M TLV records through Lwm2mTlvConverter and the stream reader and writer. */
class Lwm2mTlvConverterTest {

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun aRecordIsReadByItsIdentifierAndLengthWidthsAndWrittenBack() {
        // Resource 300 (two-byte identifier), a one-byte length of 3, "abc"; then a second record.
        val wide = bytes(0xE8, 0x01, 0x2C, 0x03, 0x61, 0x62, 0x63)
        // Resource 0 (one-byte identifier), its length of 1 held in the type byte, then 5.
        val short = bytes(0xC1, 0x00, 0x05)
        val converter = Lwm2mTlvConverter()

        // decode returns only the first record; the short record after it is left unread.
        val first = converter.decode(wide + short)
        assertArrayEquals(bytes(0x01, 0x2C), first.identifier)
        assertEquals(3u, first.len)
        assertArrayEquals("abc".toByteArray(), first.value)
        val second = converter.decode(short)
        assertEquals(1u, second.len)
        assertArrayEquals(bytes(5), second.value)
        // The stream reader must read the same record from the same bytes as the converter.
        assertEquals(first, TapStreamReader(wide + short).readLwm2mTlv())

        // Encoding must give back the exact input bytes, so the identifier and length widths
        // written must match those read: two-byte identifier and separate length byte here,
        // one-byte identifier and in-type length below.
        assertArrayEquals(wide, converter.encode(first))
        assertArrayEquals(short, converter.encode(second))
        assertArrayEquals(wide, TapStreamWriter().writeLwm2mTlv(first).toBytes())
    }
}
