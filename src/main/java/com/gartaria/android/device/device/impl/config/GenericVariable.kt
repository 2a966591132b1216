/*
 * Describes a variable in memory as a MemoryInfo: nb becomes the length and dataType becomes the
 * format. By default it is one 32-bit value at address 0. It adds a mutable acqFreq, which
 * defaults to 100 and is included in toString.
 */
package com.gartaria.android.device.device.impl.config

import com.gartaria.android.device.device.impl.model.MemoryInfo
import com.gartaria.android.device.device.impl.model.VariableFormat

open class GenericVariable(
    address: UInt = 0u,
    dataType: VariableFormat = VariableFormat._32_BITS,
    nb: UInt = 1u,
    freq: Int = 100
) : MemoryInfo(
    address = address,
    length = nb,
    format = dataType
) {
    var acqFreq = freq

    override fun toString(): String {
        return "Variable{info=" + address + ", format=" + format + ", nbVar=" + length + ", acqFreq=" + acqFreq + "}"
    }

}
