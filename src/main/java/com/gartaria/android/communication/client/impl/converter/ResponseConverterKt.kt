/*
 * Turns a parsed TapResponse into an API Response, passing the one-byte return code as a Byte
 * together with the data.
 */
@file:JvmName("ResponseConverterKt")

package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.TapResponse
import com.gartaria.android.device.api.client.response.Response

internal fun <T> TapResponse.toApiResponse() = Response<T>(codeRet.toByte(), data)
