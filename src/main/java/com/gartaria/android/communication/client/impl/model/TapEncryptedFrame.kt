/*
 * Mutable holder for an encrypted frame's id, length, payload, optional padding and CRC, with
 * content-based equality and a hex toString. Fields are set directly or through the full
 * constructor, and nothing here checks len or crc against the payload.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.core.hexstr

open class TapEncryptedFrame {
    var id: UInt = 0u
    var len: UInt = 0u
    /**
     * After the no-argument constructor, payload must be assigned before toString or equals runs,
     * because both read it and would throw UninitializedPropertyAccessException.
     */
    lateinit var payload: ByteArray
    var padding: ByteArray? = null
    var crc: UInt = 0u

    constructor()

    constructor(
        id: UInt = 0u,
        len: UInt = 0u,
        payload: ByteArray,
        padding: ByteArray? = null,
        crc: UInt = 0u
    ) {
        this.id = id
        this.len = len
        this.payload = payload
        this.padding = padding
        this.crc = crc
    }

    companion object;

    override fun toString(): String {
        return "TapEncryptedFrame["+
        "id: "+id+","+
        "len: "+len+","+
        "payload: "+payload.hexstr+","+
        "padding: "+(padding?.hexstr)+","+
        "crc: "+crc+","+
        "]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TapEncryptedFrame

        if (id != other.id) return false
        if (len != other.len) return false
        if (!payload.contentEquals(other.payload)) return false
        // Padding matches only when both sides are null or both hold the same bytes.
        if (padding != null) {
            if (other.padding == null) return false
            if (!padding!!.contentEquals(other.padding!!)) return false
        } else if (other.padding != null) return false
        if (crc != other.crc) return false

        return true
    }


}
