/*
 * Holds a response as an unsigned return code plus raw data, with content-based equals and
 * hashCode and a toString that renders data through hexstr. Only the private constructor fills
 * data, so an instance made with the public one must have data assigned before use.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.core.hexstr

open class TapResponse {
    private constructor(codeRet: UInt = 0u, data: ByteArray) {
        this.codeRet = codeRet
        this.data = data
    }

    constructor() {}
    var codeRet: UInt  = 0u

    lateinit var data: ByteArray


    companion object {

    }

    override fun toString(): String {
        return "TapResponse[" +"codeRet: "+codeRet.toString()+","+"data: "+data.hexstr+","+"]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as TapResponse
        if (codeRet != other.codeRet) return false
        if (!data.contentEquals(other.data)) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes data by content to match equals, so equal responses give equal hashes.
        return 31 * codeRet.hashCode() + data.contentHashCode()
    }

}
