/*
 * Models an APDU command as a header of five unsigned fields plus a data byte array, with a
 * readable toString and value-based equals. The no-argument constructor leaves header and data
 * unset. Both must be assigned before toString or equals reads them, or a lateinit access error is
 * thrown.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.core.hexstr
import java.util.Arrays

open class ApduRequest {

    open class Header(
        var cla: UInt = 0u,
        var ins: UInt = 0u,
        var p1: UInt = 0u,
        var p2: UInt = 0u,
        var lc: UInt = 0u
    ) {
        companion object;

        override fun toString(): String {
            return "Header[cla: $cla,ins: $ins,p1: $p1,p2: $p2,lc: $lc,]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Comparing runtime classes means a subclass instance never equals a base Header, even
            // when every field matches.
            if (javaClass != other?.javaClass) return false

            other as Header

            if (cla != other.cla) return false
            if (ins != other.ins) return false
            if (p1 != other.p1) return false
            if (p2 != other.p2) return false
            if (lc != other.lc) return false

            return true
        }


    }

    companion object;

    lateinit var header: Header;
    lateinit var data: ByteArray;

    constructor() {

    }

    constructor(header: Header, data: ByteArray) {
        this.header = header;
        this.data = data;
    }

    override fun toString(): String {
        return "ApduRequest[" +
                "header: ${header.toString()}," +
                "data: ${data.hexstr}," +
                "]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ApduRequest

        if (header != other.header) return false
        // Arrays.equals compares the bytes' contents, because == on arrays only checks identity.
        if (!Arrays.equals(data, other.data)) return false

        return true
    }
}
