/*
 * Holds one slice of a packet as a length, an offset and its bytes; toString shows the bytes
 * through hexstr, and equals compares the array by content, not by reference.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

class SinglePacketPart {

    var len: UInt = 0u
    var offset: UInt = 0u
    lateinit var data: ByteArray

    constructor(len: UInt = 0u, offset: UInt = 0u, data: ByteArray) {
        this.len = len
        this.offset = offset
        this.data = data
    }

    /**
     * Leaves data unset, so reading data, toString or equals before assigning it throws
     * UninitializedPropertyAccessException.
     */
    constructor()

    override fun toString(): String {
        return "SinglePacketPart[len: ${len},offset: ${offset},data: ${data.hexstr},]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SinglePacketPart

        if (len != other.len) return false
        if (offset != other.offset) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    companion object
}
