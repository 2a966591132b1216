/*
 * Extensions that judge response success, queue requests into a MultiRequest, and set or format
 * other models.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.model.TapRequest
import com.gartaria.android.communication.client.impl.model.TapResponse

fun TapResponse.isSuccessful(): Boolean {
    // Success means bit 7 and above are clear: 0x05 passes, 0x85 fails.
    return this.codeRet.shr(7).toInt() == 0
}

fun MultiResponse.isSuccessful(): Boolean {
    // Stops at the first failing item; an empty list counts as successful.
    responses.forEach {
        if(!it.response.isSuccessful()){
            return false
        }
    }
    return true
}


/**
 * Byte.toUInt sign-extends, so 0x85.toByte() becomes 0xFFFFFF85u.
 */
fun MultiRequest.add(request: TapRequest, expectedCode: Byte){
    requests += MultiRequest.RequestItem(
            0u,
            request,
            expectedCode.toUInt()
    )
}

fun MultiRequest.add(request: TapRequest){
    requests += MultiRequest.RequestItem(
            0u,
            request,
            MultiRequest.ExpectedResultCode.SUCCESS.rawValue
    )
}


/**
 * Negative input wraps, so -1 becomes 4294967295u.
 */
public fun UartSettings.setTimeout(v: Int){
    this.timeout = v.toUInt()
}

fun TapVersion.toSemantiqueVersionString(): String = "$major.$minor.$patch"
