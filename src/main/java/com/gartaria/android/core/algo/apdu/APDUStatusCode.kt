/*
 * Companion constants for APDU status checks, where SUCCESSFUL_BYTES spells 0x9000 as two bytes.
 */
package com.gartaria.android.core.algo.apdu

class APDUStatusCode{
    companion object {
        // Status codes
        @JvmField val MAX_LEN: Int = 20

        /**
         * Declared var, so it can be reassigned, and SUCCESSFUL_BYTES would not follow the change.
         */
        @JvmField var SUCCESSFUL : Int =0x9000

        @JvmField val SUCCESSFUL_BYTES = byteArrayOf(0x90.toByte(),0x0)

    }
}
