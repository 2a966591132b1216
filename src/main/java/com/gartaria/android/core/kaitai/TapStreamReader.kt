/*
 * Reads big-endian fields, single bits and nested sub-streams from a byte array through
 * ByteBufferKaitaiStream, returning Kotlin unsigned types where the field is unsigned.
 */
package com.gartaria.android.core.kaitai

public class TapStreamReader(arr: ByteArray?): ByteBufferKaitaiStream(arr) {
    fun readBytes(): ByteArray {
        val bytes = readBytesFull()
        // A null result from readBytesFull is returned as an empty array.
        if(bytes == null) {
            return byteArrayOf()
        }
        else return bytes
    }

    fun readU1(): UInt {
        return readU1Int().toUInt()
    }

    fun readU2(): UInt {
        return super.readU2be().toUInt()
    }

    fun readU4(): UInt {
        // toInt keeps the low 32 bits and toUInt reads them back unsigned, so 0xFFFFFFFF gives
        // 4294967295.
        return super.readU4be().toInt().toUInt()
    }

    fun readS2(): Int {
        return readS2be().toInt()
    }

    fun readS4(): Int {
        return readS4be()
    }

    val streamSize: Long get() {
        return bb.capacity().toLong()
    }

    fun readBoolean(): Boolean {

        val bit = readBitsInt(1)
        return bit != 0
    }

    fun forwardBits(n: Int){
        readBitsInt(n)
    }

    fun readStr(length: Long): String{
        return String(readBytes(length))
    }

    /**
     * Reading length bytes here advances this stream past the sub-stream's content.
     */
    fun subStream(length: Long): TapStreamReader{
        return TapStreamReader(readBytes(length))
    }
}
