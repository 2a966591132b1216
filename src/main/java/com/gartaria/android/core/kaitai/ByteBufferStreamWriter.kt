package com.gartaria.android.core.kaitai

import android.util.Log
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel

open class ByteBufferStreamWriter : KaitaiStreamWriter, Closeable {

    /**
     * Position marks the end of written data; toBytes copies only up to it.
     */
    internal var bb: ByteBuffer
    protected var bits: Byte = 0
    protected var bitsLeft = 8

    private var defaultByteOrder = ByteOrder.BIG_ENDIAN

    private var fc: FileChannel? = null

    /**
     * True only for the capacity constructor; wrapped arrays and buffers keep their given size.
     */
    private var dynamicBufferSize: Boolean

    /**
     * Create a new instance with an initial buffer capacity
     * @param initalCapacity Initial buffer size in bytes
     */
    constructor(initalCapacity: Int = 512) {
        bb = ByteBuffer.allocate(initalCapacity)
        dynamicBufferSize = true
    }

    /**
     * Creates new instance of Kaitai Struct stream initializing it
     * with an array of bytes to parse.
     * @param arr Byte array to initialize a stream with
     */
    constructor(arr: ByteArray) {
        bb = ByteBuffer.wrap(arr)
        dynamicBufferSize = false
    }

    /**
     * Creates new instance of Kaitai Struct stream initalizing it
     * with [ByteBuffer].
     * @param buffer ByteBuffer to use
     */
    constructor(buffer: ByteBuffer) {
        bb = buffer
        dynamicBufferSize = false
    }

    override fun writeBytes(v: ByteArray) {
        checkAvailableSize(v.size)
        bb.put(v)
    }

    companion object {
        var TAG = "ByteBufferStreamWriter"
            private set
    }

    /**
     * Logs a shortage; a buffer from the capacity constructor then grows (at least doubling), while
     * a wrapped array or buffer keeps its size, so the following put throws BufferOverflowException.
     */
    private fun checkAvailableSize(size: Int){
        if( bb.remaining() < size ){
            Log.d(TAG, "Not enought space left in buffer. Required $size byte(s) but only ${bb.remaining()} bytes available")
            if (dynamicBufferSize){
                val grown = ByteBuffer.wrap(bb.array().copyOf(maxOf(bb.capacity() * 2, bb.position() + size)))
                grown.order(bb.order())
                grown.position(bb.position())
                bb = grown
            }
        }
    }

    override fun writeS1(v: Byte) {
        checkAvailableSize(1)
        bb.put(v)
    }

    override fun writeS2be(v: Short) = writeS2(v, ByteOrder.BIG_ENDIAN)

    override fun writeS2le(v: Short) = writeS2(v, ByteOrder.LITTLE_ENDIAN)

    fun writeS2(v: Short, byteOrder: ByteOrder = defaultByteOrder){
        checkAvailableSize(2)
        // Sets the order on the shared buffer and leaves it set, so later unordered puts such as
        // writeU8 inherit whatever order was used last.
        bb.order(byteOrder)
        bb.putShort(v)
    }

    override fun writeS4be(v: Int ) = writeS4(v, ByteOrder.BIG_ENDIAN)

    override fun writeS4le(v: Int ) = writeS4(v, ByteOrder.LITTLE_ENDIAN)

    fun writeS4(v: Int, byteOrder: ByteOrder = defaultByteOrder){
        checkAvailableSize(4)
        bb.order(byteOrder)
        bb.putInt(v)
    }

    override fun writeS8be(v: Long) = writeS8(v, ByteOrder.BIG_ENDIAN)

    override fun writeS8le(v: Long) = writeS8(v, ByteOrder.LITTLE_ENDIAN)

    fun writeS8(v: Long, byteOrder: ByteOrder = defaultByteOrder){
        checkAvailableSize(8)
        bb.order(byteOrder)
        bb.putLong(v)
    }

    override fun writeU1(v: UInt) {
        checkAvailableSize(1)
        bb.put(v.toByte())
    }

    override fun writeU2be(v: UInt) = writeU2(v, ByteOrder.BIG_ENDIAN)

    override fun writeU2le(v: UInt) = writeU2(v, ByteOrder.LITTLE_ENDIAN)

    fun writeU2(v: UInt, byteOrder: ByteOrder = defaultByteOrder){
        checkAvailableSize(2)
        bb.order(byteOrder)
        // Keeps only the low 16 bits; 0x12345 is written as 0x2345.
        bb.putShort(v.toShort())
    }

    override fun writeU4be(v: UInt ) = writeU4(v, ByteOrder.BIG_ENDIAN)

    override fun writeU4le(v: UInt ) = writeU4(v, ByteOrder.LITTLE_ENDIAN)

    /**
     * Keeps only the low 32 bits of the Long; the upper half is dropped without a check.
     */
    fun writeU4(v: Long, byteOrder: ByteOrder = defaultByteOrder){
        checkAvailableSize(Integer.BYTES)
        bb.order(byteOrder)
        bb.putInt(v.toInt())
    }

    fun writeU4(v: UInt, byteOrder: ByteOrder = defaultByteOrder){
        checkAvailableSize(Integer.BYTES)
        bb.order(byteOrder)
        bb.putInt(v.toInt())
    }

    override fun writeF4be(v: Float ) = writeF4(v, ByteOrder.BIG_ENDIAN)

    override fun writeF4le(v: Float) = writeF4(v, ByteOrder.LITTLE_ENDIAN)

    fun writeF4(v: Float, byteOrder: ByteOrder = defaultByteOrder){
        checkAvailableSize(4)
        bb.order(byteOrder)
        bb.putFloat(v)
    }

    override fun writeF8be(v: Double) = writeF8(v, ByteOrder.BIG_ENDIAN)

    override fun writeF8le(v: Double) = writeF8(v, ByteOrder.LITTLE_ENDIAN)

    fun writeF8(v: Double, byteOrder: ByteOrder = defaultByteOrder){
        checkAvailableSize(8)
        bb.order(byteOrder)
        bb.putDouble(v)
    }

    /**
     * Nothing in this class assigns fc, so close has no effect unless a subclass sets it.
     */
    override fun close() {
        fc?.close()
        fc = null
    }

    /**
     * Checks whether the end of the buffer is reached
     */
    override fun isEof(): Boolean = !(bb.hasRemaining())

    override fun seek(newPos: Int): Unit {
        // ByteBuffer throws IllegalArgumentException for a negative position or one past the
        // limit.
        bb.position(newPos)
    }

    override fun seek(newPos: Long): Unit {
        if (newPos > Int.MAX_VALUE)
            throw IllegalArgumentException("Java ByteBuffer can't be seeked past Integer.MAX_VALUE")
        bb.position(newPos.toInt())
    }

    override fun pos(): Int {
        return bb.position()
    }

    override fun size(): Long {
        return bb.limit().toLong()
    }

    /**
     * Needs an array-backed buffer; a direct or read-only buffer makes array() throw. Bytes
     * written past a backward seek still stop at the current position.
     */
    open fun toBytes(): ByteArray{
        return bb.array().copyOfRange(0, bb.position())
    }

    /**
     * Write an unsigned value using the number of bytes given by [length]
     */
    fun writeU(v: UInt, length: Types): Unit {
        // Dispatches on byte width using the default byte order.
        when(length){
            Types.BYTE -> writeU1(v)
            Types.SHORT -> writeU2(v)
            Types.INT -> writeU4(v)
            Types.LONG -> writeU8(v)
        }
    }

    fun writeU(v: Long, length: Types): Unit {
        // Only the 8-byte width keeps all 64 bits; the others take the low 32 bits first.
        if (length == Types.LONG) writeS8(v) else writeU(v.toUInt(), length)
    }

    /**
     * Write `UInt` with u8 notation. Java Data Input doesn't know
     * sign-unsigned conversion and simply writes 8 bytes.
     * @param v value to write
     */
    fun writeU8(v: UInt): Unit {
        checkAvailableSize(8)
        bb.order(defaultByteOrder)
        // Zero-extends, so 0xFFFFFFFFu becomes 0x00000000FFFFFFFF rather than -1.
        bb.putLong((v.toLong() and 0xFFFFFFFFL))
    }

    /**
     * Write `JLong` with u8 notation. Java Data Input doesn't know about `Long` and simply writes
     * 8 bytes without any regard for signedness.
     * @param v Long value to write
     */
    override fun writeU8le(v: Long): Unit {
        checkAvailableSize(8)
        bb.order(ByteOrder.LITTLE_ENDIAN)
        bb.putLong(v)
    }

    enum class Types(val byteSize: Int) {
        BYTE(1), SHORT( 2), INT(4), LONG( 8 );

        fun byteSize(): Int{
            return byteSize
        }

        fun bitSize(): Int {
            return byteSize * 8
        }
    }
}
