/*
 * Models one packet as a send time, an OuterHeader and a Payload, each a mutable holder that is
 * either filled after its no-argument constructor or built through its full constructor.
 * SinglePacket.equals compares sendTime and then hands off to OuterHeader.equals and
 * Payload.equals, so equality cascades field by field through the nested objects. OuterHeader
 * stores its message kind as a PacketType enum. PacketType pairs each constant with an unsigned
 * raw code. Its from functions turn a numeric code back into a constant through EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.core.hexstr
import java.io.IOException

class SinglePacket {
    var sendTime: kotlin.UInt = 0u
    lateinit var outerHeader: OuterHeader
    /**
     * outerHeader and payload are lateinit, so toString and equals throw
     * UninitializedPropertyAccessException until both have been assigned.
     */
    lateinit var payload: Payload

    // No-argument constructor; properties are assigned afterwards
    constructor()

    constructor(sendTime: kotlin.UInt = 0u, outerHeader: OuterHeader, payload: Payload) : this() {
        this.sendTime = sendTime
        this.outerHeader = outerHeader
        this.payload = payload
    }

    override fun toString(): kotlin.String {
        return "SinglePacket[sendTime: $sendTime,outerHeader: $outerHeader,payload: $payload,]"
    }

    override fun equals(other: Any?): kotlin.Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SinglePacket
        if (sendTime != other.sendTime) return false
        if (outerHeader != other.outerHeader) return false
        // This comparison runs Payload.equals below, which compares the byte arrays by content
        // rather than by reference.
        if (!(payload == other.payload)) return false

        return true
    }

    /**
     * Every field except messageType defaults to zero or false. messageType is lateinit and must
     * be set before toString or equals reads it.
     */
    class OuterHeader {
        var packetLength: kotlin.UInt = 0u
        var packetId: kotlin.UInt = 0u
        var configVersion: kotlin.UInt = 0u
        lateinit var messageType: PacketType
        var encryption: kotlin.Boolean = false
        var ack: kotlin.Boolean = false
        var senderId: kotlin.UInt = 0u
        var salt: kotlin.UInt = 0u

        // No-argument constructor; properties are assigned afterwards
        constructor()

        constructor(packetLength: kotlin.UInt = 0u, packetId: kotlin.UInt = 0u, configVersion: kotlin.UInt = 0u, messageType: PacketType, encryption: kotlin.Boolean = false, ack: kotlin.Boolean = false, senderId: kotlin.UInt = 0u, salt: kotlin.UInt = 0u) : this() {
            this.packetLength = packetLength
            this.packetId = packetId
            this.configVersion = configVersion
            this.messageType = messageType
            this.encryption = encryption
            this.ack = ack
            this.senderId = senderId
            this.salt = salt
        }

        override fun toString(): kotlin.String {
            // messageType is printed as its raw code rather than its enum name, so a COMMAND
            // header shows "messageType: 2".
            return "OuterHeader[packetLength: $packetLength,packetId: $packetId,configVersion: $configVersion,messageType: ${messageType.rawValue},encryption: ${encryption},ack: ${ack},senderId: $senderId,salt: $salt,]"
        }

        override fun equals(other: Any?): kotlin.Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as OuterHeader
            if (packetLength != other.packetLength) return false
            if (packetId != other.packetId) return false
            if (configVersion != other.configVersion) return false
            if (messageType != other.messageType) return false
            if (encryption != other.encryption) return false
            if (ack != other.ack) return false
            if (senderId != other.senderId) return false
            if (salt != other.salt) return false

            return true
        }

        companion object
    }

    /**
     * data is lateinit and must be set before use. padding may stay null, and toString then prints
     * "padding: null".
     */
    class Payload {
        var logTime: kotlin.UInt = 0u
        var dataSize: kotlin.UInt = 0u
        lateinit var data: ByteArray
        var padding: ByteArray? = null
        var crc: kotlin.UInt = 0u

        // No-argument constructor; properties are assigned afterwards
        constructor()

        constructor(logTime: kotlin.UInt = 0u, dataSize: kotlin.UInt = 0u, data: ByteArray, padding: ByteArray? = null, crc: kotlin.UInt = 0u) : this() {
            this.logTime = logTime
            this.dataSize = dataSize
            this.data = data
            this.padding = padding
            this.crc = crc
        }

        override fun toString(): kotlin.String {
            return "Payload[logTime: $logTime,dataSize: $dataSize,data: ${data.hexstr},padding: ${padding?.hexstr},crc: $crc,]"
        }

        override fun equals(other: Any?): kotlin.Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Payload
            if (logTime != other.logTime) return false
            if (dataSize != other.dataSize) return false
            // ByteArray == would compare references, so the bytes are compared with contentEquals
            // instead.
            if (!data.contentEquals(other.data)) return false
            // padding is compared in a null-aware way. Two nulls are equal, and a null on only one
            // side is unequal. When both are present, the bytes are compared. For example, null
            // against an empty array makes the payloads unequal.
            padding?.let {
                if (other.padding == null) return false
                if (!it.contentEquals(other.padding!!)) return false
            } ?: run { if (other.padding != null) return false }
            if (crc != other.crc) return false

            return true
        }

        companion object
    }

    @ExperimentalUnsignedTypes
    @Suppress("DEPRECATION")
    enum class PacketType(var rawValue: kotlin.UInt) : RawValuable {
        MASK(7u),
        DATA_LOG(1u),
        COMMAND(2u),
        CODE_EXEC(3u),
        CONF_UPDATE(4u),
        SECURITY_TOKEN(5u),
        TARGET_FW_UPDATE(6u);

        override fun asRawValue(): UInt {
            return this.rawValue
        }
        companion object {
            @Throws(IOException::class)
            fun from(rawValue: kotlin.Long): PacketType = from(rawValue.toUInt())

            @Throws(IOException::class)
            fun from(rawValue: kotlin.UInt): PacketType {
                return EnumHelper.fromRawValue(rawValue, PacketType::class)
            }
        }
    }

    companion object
}
