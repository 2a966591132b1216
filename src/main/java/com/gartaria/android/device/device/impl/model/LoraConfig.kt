/*
 * Holds five mutable boolean settings, all false by default. toString lists each one, and equals
 * requires all five to match. The class flags are independent booleans, so nothing here stops more
 * than one of classA, classB and classC from being true at once.
 */
package com.gartaria.android.device.device.impl.model

class LoraConfig constructor(
    var classA: Boolean = false,

    var classB: Boolean = false,

    var classC: Boolean = false,

    var dataLoggingEnabled: Boolean = false,

    var singlePacketEnabled: Boolean = false
) {

    override fun toString() : String {
        var text = "LoraConfig["
        text += "classA: "+this.classA+","
        text += "classB: "+this.classB+","
        text += "classC: "+this.classC+","
        text += "dataLoggingEnabled: "+this.dataLoggingEnabled+","
        text += "singlePacketEnabled: "+this.singlePacketEnabled+","
        text += "]"
        return text
    }

    override fun equals(other:Any?) : Boolean {
        if (this === other)
            return true
        // Null and objects of any other runtime class are unequal, and after this check the cast
        // below cannot fail.
        if (javaClass != other?.javaClass)
            return false

        other as LoraConfig

        if (this.classA != other.classA) {
            return false
        }
        if (this.classB != other.classB) {
            return false
        }
        if (this.classC != other.classC) {
            return false
        }
        if (this.dataLoggingEnabled != other.dataLoggingEnabled) {
            return false
        }
        if (this.singlePacketEnabled != other.singlePacketEnabled) {
            return false
        }

        return true
    }

    companion object
}
