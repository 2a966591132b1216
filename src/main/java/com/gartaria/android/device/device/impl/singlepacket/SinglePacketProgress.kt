/*
 * Holds a progress snapshot: a current count, a total and a finished flag.
 */
package com.gartaria.android.device.device.impl.singlepacket

data class SinglePacketProgress(
        val current: Int,
        val total: Int,
        val done: Boolean
)
