/*
 * Pairs an initialization vector with encrypted command bytes, compared byte by byte.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

class EncryptedIVCommand {
    /**
     * IV (initialization vector)
     *   uint8[]:
     */
    lateinit var iv: ByteArray

    /**
     * Encrypted command
     *   uint8[]:
     */
    lateinit var command: ByteArray

    /**
     * The no-argument constructor leaves both arrays unset, so toString or equals before
     * assignment throws UninitializedPropertyAccessException.
     */
    constructor()

    constructor(iv: ByteArray, command: ByteArray) {
        this.iv = iv
        this.command = command
    }

    override fun toString() =
        "EncryptedIVCommand[iv: ${iv.hexstr},command: ${command.hexstr},]"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EncryptedIVCommand
        // contentEquals compares array contents, so two separate arrays with the same bytes count
        // as equal.
        if (!iv.contentEquals(other.iv)) return false
        if (!command.contentEquals(other.command)) return false

        return true
    }

    companion object {
    }
}
