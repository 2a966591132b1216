/*
 * Models a list of TapResponse items, each tagged with a response length, with string and
 * value-equality forms for both the list and each item.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.model.TapResponse

open class MultiResponse(
    var responses: ArrayList<MultiResponse.ResponseItem> = arrayListOf()) {

    open class ResponseItem {
        var responseLen: UInt = 0u
        /**
         * Unset after the no-argument constructor. toString and equals throw
         * UninitializedPropertyAccessException until it is assigned.
         */
        lateinit var response: TapResponse

        constructor()

        constructor(responseLen: UInt = 0u, response: TapResponse) {
            this.responseLen = responseLen
            this.response = response
        }

        override fun toString(): String {
            return ("ResponseItem[" + "responseLen: " + responseLen + "," + "response: " +
                    response.toString() + ",]")
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the exact same runtime class, so subclass instances never compare equal.
            if (javaClass.equals(other?.javaClass) == false) return false
            other as ResponseItem
            if (!responseLen.equals(other.responseLen)) return false
            if (!response.equals(other.response)) return false
            return true
        }

        companion object {
        }
    }

    override fun toString(): String {
        return "MultiResponse[" + "responses: " + responses.toString() + ",]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass.equals(other?.javaClass) == false) return false
        other as MultiResponse
        if (!responses.equals(other.responses)) return false
        return true
    }

    companion object {
    }
}
