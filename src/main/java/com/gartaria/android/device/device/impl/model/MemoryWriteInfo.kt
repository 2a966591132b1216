/*
 * Pairs a MemoryInfo region with the bytes to write to it. toString nests the region's own text
 * form. equals passes the region comparison to MemoryInfo.equals and compares the data by content.
 * Both lateinit fields must be set first.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

public open class MemoryWriteInfo {
    public lateinit var info: MemoryInfo
    public lateinit var data: ByteArray

    // Leaves info and data uninitialized until they are set
    constructor()

    constructor(
            info: MemoryInfo,
            data: ByteArray) {
        this.info = info
        this.data = data
    }

    public override fun toString(): String {
        val sb: StringBuilder = StringBuilder()
        sb.append("MemoryWriteInfo[")
        sb.append("info: ").append(info.toString()).append(",")

        sb.append("data: ").append(data.hexstr).append(",")

        sb.append("]")
        return sb.toString()
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MemoryWriteInfo

        if (info != other.info) return false
        if (data != null) {
            if (other.data == null) return false
            // Two write requests with equal regions and byte-for-byte identical data are equal,
            // even when the arrays are distinct objects.
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false

        return true
    }

    public companion object
}
