/*
 * Pairs a username with a password kept as raw bytes, printed through hexstr and compared by
 * content. Both lateinit fields must be set before toString or equals runs.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

class LoginCredentialHashed() {
    lateinit var username: String
    lateinit var password: kotlin.ByteArray

    constructor(username:String, password:kotlin.ByteArray) : this() {
        this.username = username
        // Keeps the caller's array itself, not a copy.
        this.password = password
    }

    override fun toString() : String {
        var text = "LoginCredentialHashed["
        text += "username: "+this.username+","
        text += "password: "+this.password.hexstr+","
        text += "]"
        return text
    }

    override fun equals(other:Any?) : Boolean {
        if (this === other)
            return true
        if (javaClass != other?.javaClass)
            return false

        other as LoginCredentialHashed

        if (this.username != other.username) {
            return false
        }
        // contentEquals compares the bytes, whereas != on two arrays would only compare their
        // references.
        if (!this.password.contentEquals(other.password)) {
            return false
        }

        return true
    }

    companion object
}
