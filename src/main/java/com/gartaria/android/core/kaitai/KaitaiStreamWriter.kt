/*
 * Declares the write side of a Kaitai stream: signed, unsigned and floating-point values in either
 * byte order, plus raw bytes. Unsigned 8-byte values arrive as a Long bit pattern.
 */
package com.gartaria.android.core.kaitai

interface KaitaiStreamWriter: KaitaiStream {

    // Integer types
    fun writeS1(v: Byte): Unit
    fun writeS2be(v: Short): Unit
    fun writeS4be(v: Int): Unit
    fun writeS8be(v: Long): Unit

    fun writeS2le(v: Short): Unit
    fun writeS4le(v: Int): Unit
    fun writeS8le(v: Long): Unit

    fun writeU1(v: UInt): Unit
    fun writeU2be(v: UInt): Unit
    fun writeU4be(v: UInt): Unit
    /**
     * Defaults to the signed write, since the Long's 64 bits go out unchanged whatever their sign.
     */
    fun writeU8be(v: Long): Unit = writeS8be(v)

    fun writeU2le(v: UInt): Unit
    fun writeU4le(v: UInt): Unit
    fun writeU8le(v: Long): Unit

    // Floating point types
    fun writeF4be(v: Float): Unit
    fun writeF8be(v: Double): Unit

    fun writeF4le(v: Float): Unit
    fun writeF8le(v: Double): Unit

    // Byte array primitive
    fun writeBytes(v: ByteArray): Unit

}
