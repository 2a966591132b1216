/*
 * Carries the settings for one Modbus access: the object type, the slave, the start address, the
 * length and the VariableFormat of the value. The nested ObjectType enum maps each type to an
 * unsigned raw value and resolves raw values back through EnumHelper, which lets it act as a
 * RawValuable. toString and equals read format, so it must be set before either of them runs.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

public open class ModbusOptions {
    public var objectType: ObjectType = ObjectType.DEFAULT
    public var slave: UInt = 0U
    public var address: UInt = 0U
    public var length: UInt = 0U
    public lateinit var format: VariableFormat

    // Leaves format uninitialized until it is set
    constructor()

    /**
     * format is the only parameter without a default, so ModbusOptions(format = f) gives a DEFAULT
     * object type and zero for slave, address and length.
     */
    constructor(
            objectType: ObjectType = ObjectType.DEFAULT,
            slave: UInt = 0U,
            address: UInt = 0U,
            length: UInt = 0U,
            format: VariableFormat) {
        this.objectType = objectType
        this.slave = slave
        this.address = address
        this.length = length
        this.format = format
    }

    public override fun toString(): String {
        val sb: StringBuilder = StringBuilder()
        sb.append("ModbusOptions[")
        sb.append("objectType: ").append(objectType.rawValue).append(",")

        sb.append("slave: ").append(slave.toString()).append(",")

        sb.append("address: ").append(address.toString()).append(",")

        sb.append("length: ").append(length.toString()).append(",")

        sb.append("format: ").append(format.rawValue.toString()).append(",")

        sb.append("]")
        return sb.toString()
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ModbusOptions

        if (objectType != other.objectType) return false
        if (slave != other.slave) return false
        if (address != other.address) return false
        if (length != other.length) return false
        return format == other.format
    }

    @ExperimentalUnsignedTypes
    public enum class ObjectType(public var rawValue: UInt) : RawValuable {
        DEFAULT(0U),
        COIL(1U),
        DISCRET_INPUT(2U),
        HOLDING_REGISTER(3U),
        INPUT_REGISTER(4U);

        /**
         * RawValuable access returns the number stored in rawValue, for example 3U for
         * HOLDING_REGISTER.
         */
        public override fun asRawValue(): UInt = rawValue

        public companion object {
            @Throws(IOException::class)
            public fun from(rawValue: Long): ObjectType = from(rawValue.toUInt())

            @Throws(IOException::class)
            public fun from(rawValue: UInt): ObjectType = EnumHelper.fromRawValue(rawValue, ObjectType::class)
        }
    }

    public companion object
}
