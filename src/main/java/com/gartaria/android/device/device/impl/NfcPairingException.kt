/*
 * Represents a failed NFC pairing as an exception that carries a Code category, a message, an
 * optional cause and, for tap replies, the raw response bytes. The two companion factories build
 * it: one for a tap reply whose APDU status word reports an error, and one that wraps any other
 * exception as UNKNOWN_ERROR.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.core.algo.apdu.APDUHelper
import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException
import com.gartaria.android.core.util.Helper

open class NfcPairingException(
    val code: Code,
    msg: String,
    cause: Throwable? = null,
    val response: ByteArray? = null
) : Exception(msg, cause) {
    enum class Code(val errorString: String) {
        UNKNOWN_ERROR("UNKNOWN_ERROR"),
        INVALID_TAP_RESPONSE("INVALID_TAP_RESPONSE"),
    }



    companion object {

        @JvmStatic
        @Throws(InvalidAPDUException::class)
        fun unsuccessfulTapResponse(response: ByteArray): NfcPairingException {
            // Only the status word goes into the hex text of the message. The whole reply is kept
            // in the response field, so callers can still inspect the full bytes.
            val statusCode = APDUHelper.getStatusWord(response)
            return NfcPairingException(
                Code.INVALID_TAP_RESPONSE,
                "Nfc pairing failed. Tap responded with APDU error code 0x" +
                        Helper.ByteArrayToHexString(statusCode),
                response = response
            )
        }

        @JvmStatic
        fun unknownError(ex: Exception): NfcPairingException {
            return NfcPairingException(
                Code.UNKNOWN_ERROR,
                "NFC pairing failed due to error ${ex.message}",
                ex
            )
        }
    }
}
