/*
 * Keeps two unsigned totals, failed and successful communications with a target, both starting at
 * zero, with a readable toString and equality over both counts.
 */
package com.gartaria.android.device.device.impl.model

class TargetComStats {

    /**
     * As a UInt, each count holds 0 to 4294967295, and arithmetic past the top wraps to 0.
     */
    var nbFailCom: UInt = 0u
    var nbSuccessfulCom: UInt = 0u

    constructor(nbFailCom: UInt = 0u, nbSuccessfulCom: UInt = 0u) {
        this.nbFailCom = nbFailCom
        this.nbSuccessfulCom = nbSuccessfulCom
    }

    constructor()

    override fun toString(): String {
        return "TargetComStats[nbFailCom: ${nbFailCom},nbSuccessfulCom: ${nbSuccessfulCom},]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TargetComStats

        if (nbFailCom != other.nbFailCom) return false
        if (nbSuccessfulCom != other.nbSuccessfulCom) return false

        return true
    }

    companion object
}
