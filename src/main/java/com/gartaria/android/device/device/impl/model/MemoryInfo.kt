/*
 * Describes a memory region by its start address, its length and the VariableFormat of its
 * contents, with field-by-field equality and a one-line text form. format is lateinit, so it must
 * be assigned before toString or equals is used.
 */
package com.gartaria.android.device.device.impl.model

public open class MemoryInfo {
    public var address: UInt = 0U
    public var length: UInt = 0U
    public lateinit var format: VariableFormat

    // Leaves format uninitialized until it is set
    constructor()

    constructor(
            address: UInt = 0U,
            length: UInt = 0U,
            format: VariableFormat) {
        this.address = address
        this.length = length
        this.format = format
    }

    public override fun toString(): String {
        val sb: StringBuilder = StringBuilder()
        sb.append("MemoryInfo[")
        sb.append("address: ").append(address.toString()).append(",")

        sb.append("length: ").append(length.toString()).append(",")

        sb.append("format: ").append(format.rawValue.toString()).append(",")

        sb.append("]")
        return sb.toString()
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MemoryInfo

        if (address != other.address) return false
        if (length != other.length) return false
        // Formats are compared with ==, so whether two formats count as equal depends on
        // VariableFormat's own equals.
        return format == other.format
    }

    public companion object
}
