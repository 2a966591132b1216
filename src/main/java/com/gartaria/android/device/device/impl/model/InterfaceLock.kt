/*
 * Holds five mutable lock flags of a device interface, all false unless given to the constructor.
 * toString renders every flag, and equals compares them one by one, so two instances are equal
 * only when all five flags match.
 */
package com.gartaria.android.device.device.impl.model

class InterfaceLock constructor(

    /**
     * SCR Password activated in Digest mode
     */
    var scramActivated: Boolean = false,

    /**
     * Password stored as hash
     */
    var hashPassword: Boolean = false,

    /**
     * ResourceFactoryReset is locked
     */
    var factoryReset: Boolean = false,

    /**
     * ResourceLog is Filtered (only uid/ cid field available)
     */
    var resourceLogUid: Boolean = false,

    /**
     * ResourceFactory is not Public
     */
    var resourceFactory: Boolean = false
) {

    override fun toString() : String {
        // With only factoryReset set, this yields InterfaceLock[scramActivated:
        // false,hashPassword: false,factoryReset: true,resourceLogUid: false,resourceFactory:
        // false,].
        var text = "InterfaceLock["
        text += "scramActivated: "+this.scramActivated+","
        text += "hashPassword: "+this.hashPassword+","
        text += "factoryReset: "+this.factoryReset+","
        text += "resourceLogUid: "+this.resourceLogUid+","
        text += "resourceFactory: "+this.resourceFactory+","
        text += "]"
        return text
    }

    override fun equals(other:Any?) : Boolean {
        if (this === other)
            return true
        // Rejects null and any object whose runtime class differs, which also means the cast below
        // cannot fail.
        if (javaClass != other?.javaClass)
            return false

        other as InterfaceLock

        if (this.scramActivated != other.scramActivated) {
            return false
        }
        if (this.hashPassword != other.hashPassword) {
            return false
        }
        if (this.factoryReset != other.factoryReset) {
            return false
        }
        if (this.resourceLogUid != other.resourceLogUid) {
            return false
        }
        if (this.resourceFactory != other.resourceFactory) {
            return false
        }

        return true
    }

    companion object
}
