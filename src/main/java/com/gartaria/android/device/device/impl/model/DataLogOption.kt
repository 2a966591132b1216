/*
 * Bundles five independent logging flags into a mutable value object whose equality, hashing and
 * text form all cover every flag.
 */
package com.gartaria.android.device.device.impl.model

/**
 * Data log options: security, QoS, log on change, rolling mode and autorun flags.
 */
class DataLogOption
/**
 * Every flag defaults to false, so DataLogOption() has all options off.
 */
constructor(
        var security: Boolean = false,
        var qos: Boolean = false,
        var logOnChange: Boolean = false,
        var rollingMode: Boolean = false,
        var autorun: Boolean = false
        ) {
    override fun toString() =
        "DataLogOption[security: $security,qos: $qos,logOnChange: $logOnChange,rollingMode: $rollingMode,autorun: $autorun,]"

    // Equality and hashCode cover all five flags.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means an instance of a subclass is never equal to a plain
        // DataLogOption.
        if (javaClass != other?.javaClass) return false
        other as DataLogOption
        if (security != other.security) return false
        if (qos != other.qos) return false
        if (logOnChange != other.logOnChange) return false
        if (rollingMode != other.rollingMode) return false
        if (autorun != other.autorun) return false


        return true
    }

    // Objects.hash uses the same five flags as equals, so equal options hash alike.
    override fun hashCode() = java.util.Objects.hash(security, qos, logOnChange, rollingMode, autorun)



    companion object {
    }

}
