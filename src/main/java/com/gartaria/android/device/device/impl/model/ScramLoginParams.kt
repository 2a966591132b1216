/*
 * Carries a username and an unsigned client nonce as a mutable holder that can be built empty and
 * filled in later, or built in one call. Two instances are equal when both fields match. Reading
 * username, including through toString or equals, before it is assigned throws
 * UninitializedPropertyAccessException, because it is lateinit.
 */
package com.gartaria.android.device.device.impl.model

class ScramLoginParams {
    lateinit var username: kotlin.String
    var clientNonce: kotlin.UInt = 0u

    // No-argument constructor; properties are assigned afterwards
    constructor()

    constructor(username: kotlin.String, clientNonce: kotlin.UInt = 0u) : this() {
        this.username = username
        this.clientNonce = clientNonce
    }

    override fun toString(): kotlin.String {
        return "ScramLoginParams[username: ${username},clientNonce: $clientNonce,]"
    }

    override fun equals(other: Any?): kotlin.Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ScramLoginParams
        if (username != other.username) return false

        if (clientNonce != other.clientNonce) return false

        return true
    }

    companion object
}
