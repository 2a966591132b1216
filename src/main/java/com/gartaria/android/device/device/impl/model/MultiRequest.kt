/*
 * Models a list of TapRequest items, each carrying a request length and an expected return code,
 * with string and value-equality forms for both the list and each item. ExpectedResultCode turns
 * raw codes into constants through EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.communication.client.impl.model.TapRequest
import java.io.IOException

open class MultiRequest(
    var requests: ArrayList<MultiRequest.RequestItem> = arrayListOf()) {

    open class RequestItem {
        var requestLen: UInt = 0u
        /**
         * The no-argument constructor leaves this unset. toString and equals read it, so both
         * throw until it is assigned.
         */
        lateinit var request: TapRequest
        var expectedCodeRet: UInt = 0u

        constructor()

        /**
         * Both UInt parameters default to 0u, so only the request is required.
         */
        constructor(requestLen: UInt = 0u, request: TapRequest, expectedCodeRet: UInt = 0u) {
            this.requestLen = requestLen
            this.request = request
            this.expectedCodeRet = expectedCodeRet
        }

        override fun toString(): String {
            return ("RequestItem[" + "requestLen: " + requestLen + "," + "request: " +
                    request.toString() + "," + "expectedCodeRet: " + expectedCodeRet + ",]")
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Needs an exact runtime class match, so an instance of a subclass never equals a
            // RequestItem, since the type is open.
            if (javaClass.equals(other?.javaClass) == false) return false
            other as RequestItem
            if (!requestLen.equals(other.requestLen)) return false
            if (!request.equals(other.request)) return false
            if (!expectedCodeRet.equals(other.expectedCodeRet)) return false
            return true
        }

        companion object {
        }
    }

    /**
     * Raw values are codes taken from or sent to the device; asRawValue returns them as UInt for the
     * converter.
     */
    @ExperimentalUnsignedTypes
    enum class ExpectedResultCode(var rawValue: UInt) : RawValuable {
        SUCCESS(0x7fu),
        ANYTHING(0xFFu);

        override fun asRawValue(): UInt {
            return rawValue
        }

        companion object {
            /**
             * Long.toUInt keeps only the low 32 bits, so 0x1_0000_0001L is looked up as 1u and -1L
             * as 0xFFFFFFFFu.
             */
            @Throws(IOException::class)
            fun from(rawValue: Long): ExpectedResultCode {
                return from(rawValue.toUInt())
            }

            @Throws(IOException::class)
            fun from(rawValue: UInt): ExpectedResultCode {
                // EnumHelper does the lookup and decides what happens on an unknown code. This
                // method only declares IOException.
                return EnumHelper.fromRawValue(rawValue, ExpectedResultCode::class)
            }
        }
    }

    override fun toString(): String {
        return "MultiRequest[" + "requests: " + requests.toString() + ",]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass.equals(other?.javaClass) == false) return false
        other as MultiRequest
        if (!requests.equals(other.requests)) return false
        return true
    }

    companion object {
    }
}
