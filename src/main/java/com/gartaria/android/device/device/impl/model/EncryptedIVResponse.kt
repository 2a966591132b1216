/*
 * Holds an initialization vector with encrypted response bytes, comparing both by content.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

class EncryptedIVResponse {
    /**
     * iv
     *   uint8[]:
     */
    lateinit var iv: ByteArray

    /**
     * response
     *   uint8[]:
     */
    lateinit var response: ByteArray

    /**
     * Both fields stay uninitialized here; reading either, including via toString or equals,
     * throws UninitializedPropertyAccessException.
     */
    constructor()

    constructor(iv: ByteArray, response: ByteArray) {
        this.iv = iv
        this.response = response
    }

    override fun toString() =
        "EncryptedIVResponse[iv: ${iv.hexstr},response: ${response.hexstr},]"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EncryptedIVResponse
        // Arrays are compared element by element, not by reference.
        if (!iv.contentEquals(other.iv)) return false
        if (!response.contentEquals(other.response)) return false


        return true
    }

    companion object {
    }

}
