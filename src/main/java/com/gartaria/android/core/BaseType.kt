/*
 * Extension properties that pass a byte array or string to Helper's conversion functions.
 */
package com.gartaria.android.core

import com.gartaria.android.core.util.Helper

val ByteArray.hexstr: String
    get() = Helper.ByteArrayToHexString(this)

val String.hexbytes: ByteArray
    get() = Helper.HexStringToByteArray(this)
