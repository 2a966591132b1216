/*
 * Holds one LwM2M TLV entry as plain mutable fields: three header integers, a flag, an identifier
 * byte array, a length and a value byte array. An instance is either built empty and filled field
 * by field, or built in one step with the full constructor, which requires identifier and value.
 * toString and equals both read every field, so both arrays must be assigned before either is
 * called.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

public open class Lwm2mTlv {
    public var identifierType: Int = 0
    public var identifierLength: Boolean = false
    public var lengthType: Int = 0
    public var other: Int = 0
    public lateinit var identifier: ByteArray
    public var len: UInt = 0U
    public lateinit var value: ByteArray

    // Leaves identifier and value uninitialized until they are set
    constructor()

    /**
     * Only identifier and value have no defaults, so a call such as Lwm2mTlv(identifier = id,
     * value = v) leaves the other fields at 0, false or 0U.
     */
    constructor(
            identifierType: Int = 0,
            identifierLength: Boolean = false,
            lengthType: Int = 0,
            other: Int = 0,
            identifier: ByteArray,
            len: UInt = 0U,
            value: ByteArray) {
        this.identifierType = identifierType
        this.identifierLength = identifierLength
        this.lengthType = lengthType
        this.other = other
        this.identifier = identifier
        this.len = len
        this.value = value
    }

    public override fun toString(): String {
        val sb: StringBuilder = StringBuilder()
        sb.append("Lwm2mTlv[")
        sb.append("identifierType: $identifierType").append(",")

        sb.append("identifierLength: $identifierLength").append(",")

        sb.append("lengthType: $lengthType").append(",")

        sb.append("other: $other").append(",")

        sb.append("identifier: ").append(identifier.hexstr).append(",")

        sb.append("len: ").append(len.toString()).append(",")

        sb.append("value: ").append(value.hexstr).append(",")

        // Every field is followed by a comma, so the result always ends with ",]".
        sb.append("]")
        return sb.toString()
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes makes an instance of a subclass unequal to a base instance,
        // even when all fields match.
        if (javaClass != other?.javaClass) return false

        other as Lwm2mTlv

        if (identifierType != other.identifierType) return false
        if (identifierLength != other.identifierLength) return false
        if (lengthType != other.lengthType) return false
        if (this.other != other.other) return false
        if (identifier != null) {
            if (other.identifier == null) return false
            // Arrays are compared by content, not by reference, so two entries built from separate
            // but identical byte arrays are equal.
            if (!identifier.contentEquals(other.identifier)) return false
        } else if (other.identifier != null) return false
        if (len != other.len) return false
        if (value != null) {
            if (other.value == null) return false
            if (!value.contentEquals(other.value)) return false
        } else if (other.value != null) return false

        return true
    }

    public companion object
}
