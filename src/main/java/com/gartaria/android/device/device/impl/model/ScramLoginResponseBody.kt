/*
 * Holds a server nonce, a salt byte array and an iteration count as a mutable holder that is
 * either built empty and filled field by field, or built in one call. toString renders the salt
 * through hexstr. equals compares all three fields by value. The salt is lateinit, so it must be
 * assigned before toString or equals is called.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

class ScramLoginResponseBody {
    var serverNonce: kotlin.UInt = 0u
    lateinit var salt: ByteArray
    var iterationNumber: kotlin.UInt = 0u

    // No-argument constructor; properties are assigned afterwards
    constructor()

    constructor(serverNonce: kotlin.UInt = 0u, salt: ByteArray, iterationNumber: kotlin.UInt = 0u) : this() {
        this.serverNonce = serverNonce
        this.salt = salt
        this.iterationNumber = iterationNumber
    }

    override fun toString(): kotlin.String {
        return "ScramLoginResponseBody[serverNonce: $serverNonce,salt: ${salt.hexstr},iterationNumber: $iterationNumber,]"
    }

    override fun equals(other: Any?): kotlin.Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ScramLoginResponseBody
        if (serverNonce != other.serverNonce) return false
        // A ByteArray's == compares references, so contentEquals is used: two responses whose
        // salts hold the same bytes in separate arrays still count as equal.
        if (!salt.contentEquals(other.salt)) return false

        if (iterationNumber != other.iterationNumber) return false

        return true
    }

    companion object
}
