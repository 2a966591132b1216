/*
 * Holds a username and password pair that prints and compares by value. Both fields are lateinit,
 * so an instance built with the empty constructor must have both set before toString or equals
 * reads them.
 */
package com.gartaria.android.device.device.impl.model

class LoginCredential() {
    /**
     * Reading either field before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var username: String
    lateinit var password: String

    constructor(username:String, password:String) : this() {
        this.username = username
        this.password = password
    }

    override fun toString() : String {
        var text = "LoginCredential["
        text += "username: "+this.username+","
        text += "password: "+this.password+","
        text += "]"
        return text
    }

    override fun equals(other:Any?) : Boolean {
        if (this === other)
            return true
        if (javaClass != other?.javaClass)
            return false

        other as LoginCredential

        if (this.username != other.username) {
            return false
        }
        if (this.password != other.password) {
            return false
        }

        return true
    }

    companion object
}
