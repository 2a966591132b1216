/*
 * Models an APDU reply as a data byte array and an unsigned status that defaults to 0, compared by
 * value. The data field is lateinit, so after the empty constructor it must be set before toString
 * or equals reads it.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.core.hexstr
import java.util.Arrays

open class ApduResponse {
    companion object;
    lateinit var data: ByteArray;
    var status: UInt = 0u;

    constructor() {

    }

    constructor(data: ByteArray, status: UInt = 0u) {
        this.data = data;
        this.status = status;
    }

    override fun toString(): String {
        return "ApduResponse[" +
                "data: ${data.hexstr}," +
                "status: $status," +
                "]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ApduResponse

        // Byte contents are compared, not array identity.
        if (!Arrays.equals(data, other.data)) return false
        if (status != other.status) return false

        return true
    }
}
