/*
 * Models a device's protocol settings: a numeric slv and timeout, several flags, a baud rate, six
 * UART setting values, and a USB settings object that holds a list of USB aliases. You can build
 * it empty and assign every lateinit field afterwards, or pass them all to the full constructor.
 * toString and equals read every field, so both throw while any lateinit field is still unset.
 * Equality runs down a chain: the outer equals calls UsbSettings.equals, which compares the alias
 * lists, which in turn call UsbAlias.equals on each pair.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

open class ProtocolConfiguration {
    public var slv: UInt = 0u

    public var ofs: Boolean = false

    public var baudRate: Int = 0

    public var identification: Boolean = false

    public var ledStatus: Boolean = false

    /**
     * These six UART values and usbSettings have no default, so reading one before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    public lateinit var physicalPort: UartSettings.PhysicalPort

    public lateinit var stopBit: UartSettings.StopBit

    public lateinit var bitParity: UartSettings.BitParity

    public lateinit var dataBitsLength: UartSettings.DataBitsLength

    public lateinit var handshakeDelimiter: UartSettings.HandshakeDelimiter

    public lateinit var handshakeValue: UartSettings.Handshake

    public var timeout: UInt = 0u

    public lateinit var usbSettings: UsbSettings

    /**
     * Leaves all seven lateinit fields unset, so the caller must assign them before calling
     * toString or equals.
     */
    constructor()

    /**
     * The scalars default to zero or false, but the UART values and usbSettings must be passed, so
     * an instance built here can be printed and compared at once.
     */
    constructor(
        slv: UInt = 0u,
        ofs: Boolean = false,
        baudRate: Int = 0,
        identification: Boolean = false,
        ledStatus: Boolean = false,
        physicalPort: UartSettings.PhysicalPort,
        stopBit: UartSettings.StopBit,
        bitParity: UartSettings.BitParity,
        dataBitsLength: UartSettings.DataBitsLength,
        handshakeDelimiter: UartSettings.HandshakeDelimiter,
        handshakeValue: UartSettings.Handshake,
        timeout: UInt = 0u,
        usbSettings: UsbSettings
    ) {
        this.slv = slv
        this.ofs = ofs
        this.baudRate = baudRate
        this.identification = identification
        this.ledStatus = ledStatus
        this.physicalPort = physicalPort
        this.stopBit = stopBit
        this.bitParity = bitParity
        this.dataBitsLength = dataBitsLength
        this.handshakeDelimiter = handshakeDelimiter
        this.handshakeValue = handshakeValue
        this.timeout = timeout
        this.usbSettings = usbSettings
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("ProtocolConfiguration[slv: ")
        builder.append(slv)
        builder.append(",ofs: ")
        builder.append(ofs)
        builder.append(",baudRate: ")
        builder.append(baudRate)
        builder.append(",identification: ")
        builder.append(identification)
        builder.append(",ledStatus: ")
        builder.append(ledStatus)
        builder.append(",physicalPort: ")
        // UART values are printed by their rawValue rather than their own toString, so the output
        // shows the raw codes.
        builder.append(physicalPort.rawValue)
        builder.append(",stopBit: ")
        builder.append(stopBit.rawValue)
        builder.append(",bitParity: ")
        builder.append(bitParity.rawValue)
        builder.append(",dataBitsLength: ")
        builder.append(dataBitsLength.rawValue)
        builder.append(",handshakeDelimiter: ")
        builder.append(handshakeDelimiter.rawValue)
        builder.append(",handshakeValue: ")
        builder.append(handshakeValue.rawValue)
        builder.append(",timeout: ")
        builder.append(timeout)
        builder.append(",usbSettings: ")
        builder.append(usbSettings.toString())
        builder.append(",]")
        return builder.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This needs an exact class match, and the class is open, so a subclass instance never
        // equals a base instance even when every field is identical.
        if (javaClass != other?.javaClass) return false
        other as ProtocolConfiguration
        if (slv != other.slv) return false
        if (ofs != other.ofs) return false
        if (baudRate != other.baudRate) return false
        if (identification != other.identification) return false
        if (ledStatus != other.ledStatus) return false
        if (physicalPort != other.physicalPort) return false
        if (stopBit != other.stopBit) return false
        if (bitParity != other.bitParity) return false
        if (dataBitsLength != other.dataBitsLength) return false
        if (handshakeDelimiter != other.handshakeDelimiter) return false
        if (handshakeValue != other.handshakeValue) return false
        if (timeout != other.timeout) return false
        if (usbSettings != other.usbSettings) return false
        return true
    }

    open class UsbSettings(
        public var aliases: ArrayList<UsbAlias> = arrayListOf()
    ) {
        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("UsbSettings[aliases: ")
            builder.append(aliases.toString())
            builder.append(",]")
            return builder.toString()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as UsbSettings
            // ArrayList equality is ordered and element by element through UsbAlias.equals, so the
            // same aliases in a different order make the settings unequal.
            if (aliases != other.aliases) return false
            return true
        }

        companion object {}
    }

    open class UsbAlias() {
        /**
         * pid and vid stay unset after the no-arg constructor, and toString and equals throw until
         * both are assigned.
         */
        public lateinit var pid: ByteArray

        public lateinit var vid: ByteArray

        public var equ: UInt = 0u

        constructor(
            pid: ByteArray,
            vid: ByteArray,
            equ: UInt = 0u
        ) : this() {
            this.pid = pid
            this.vid = vid
            this.equ = equ
        }

        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("UsbAlias[pid: ")
            // The bytes go through the core hexstr extension because a ByteArray's own toString
            // would print only its type and identity hash.
            builder.append(pid.hexstr)
            builder.append(",vid: ")
            builder.append(vid.hexstr)
            builder.append(",equ: ")
            builder.append(equ)
            builder.append(",]")
            return builder.toString()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as UsbAlias
            // contentEquals compares the bytes, whereas == on ByteArray compares references, so
            // two separate arrays holding the same bytes would otherwise count as different.
            if (!pid.contentEquals(other.pid)) return false
            if (!vid.contentEquals(other.vid)) return false
            if (equ != other.equ) return false
            return true
        }

        companion object {}
    }

    companion object {}
}
