/*
 * Holds access rights for one group id as separate read and write flags, printed in the same
 * bracketed form as the other models.
 */
package com.gartaria.android.device.device.impl.model

open class ReadWriteRights(
    public var groupId: UInt = 0u,
    public var write: Boolean = false,
    public var read: Boolean = false
) {
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("ReadWriteRights[groupId: ")
        builder.append(groupId)
        builder.append(",write: ")
        builder.append(write)
        builder.append(",read: ")
        builder.append(read)
        builder.append(",]")
        return builder.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This needs the exact same class, then compares groupId and both flags, and all three
        // must match.
        if (javaClass != other?.javaClass) return false
        other as ReadWriteRights
        if (groupId != other.groupId) return false
        if (write != other.write) return false
        if (read != other.read) return false
        return true
    }

    companion object {}
}
