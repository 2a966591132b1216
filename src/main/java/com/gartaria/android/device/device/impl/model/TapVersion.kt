/*
 * Holds a major, minor and patch version as unsigned numbers that all default to zero, and treats
 * two instances as equal only when all three parts match.
 */
package com.gartaria.android.device.device.impl.model

class TapVersion {

    var major: UInt = 0u
    var minor: UInt = 0u
    var patch: UInt = 0u

    constructor(major: UInt = 0u, minor: UInt = 0u, patch: UInt = 0u) {
        this.major = major
        this.minor = minor
        this.patch = patch
    }

    constructor()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TapVersion

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false

        return true
    }

    companion object
}
