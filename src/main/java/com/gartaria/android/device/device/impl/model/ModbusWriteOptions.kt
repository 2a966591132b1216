/*
 * Pairs Modbus options with the bytes to write, and gives both a readable string form and value
 * equality.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

open class ModbusWriteOptions() {
    /**
     * Both lateinit fields must be set before toString or equals runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var options: ModbusOptions
    lateinit var data: ByteArray

    constructor(options: ModbusOptions, data: ByteArray) : this() {
        this.options = options
        this.data = data
    }

    override fun toString(): String {
        return ("ModbusWriteOptions[" + "options: " + options.toString() + "," + "data: " + data.hexstr + ",]")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass.equals(other?.javaClass) == false) return false
        other as ModbusWriteOptions
        if (!options.equals(other.options)) return false
        // Compares byte contents, so two separate arrays holding equal bytes match.
        if (!data.contentEquals(other.data)) return false
        return true
    }

    companion object {
    }
}
