/*
 * Reports a response whose body did not match what was expected as a ResponseError, passing on
 * only the message of the cause, not the cause itself.
 */
package com.gartaria.android.device.api.client.exceptions

import com.gartaria.android.device.api.client.response.Response
import com.gartaria.android.device.api.client.response.ResponseError

open class UnexpectedResponseBodyException(response: Response<*>, cause: Exception): ResponseError(response,"Unexpected Tap response: ${cause.message}")
