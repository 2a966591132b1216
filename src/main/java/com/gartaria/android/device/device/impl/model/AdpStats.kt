/*
 * Holds a device statistics snapshot as plain mutable objects: an AdpStats that groups a Header
 * (which holds a Version), State, Uart, Usb, Com and Intern sections, plus two raw byte arrays.
 * Every class can be built with no arguments, and those with lateinit fields add a secondary
 * constructor that fills every field. toString and equals descend through the nested sections by
 * calling each section's own methods, while byte arrays are printed with hexstr and compared by
 * content. Code that uses a no-argument constructor must assign every lateinit field before
 * calling toString or equals.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr
import java.util.Arrays

open class AdpStats () {

    /**
     * Reading any lateinit field before it is assigned throws
     * UninitializedPropertyAccessException, and toString and equals read all of them.
     */
    lateinit var header : Header
    lateinit var state : State
    lateinit var uart : Uart
    lateinit var usb : Usb
    /**
     * current and battery stay raw bytes rather than parsed sections, so two distinct arrays
     * holding the same bytes still make the objects equal.
     */
    lateinit var current : ByteArray
    lateinit var com : Com
    lateinit var battery : ByteArray
    lateinit var intern : Intern

    /**
     * Runs the empty constructor first, then assigns every field, so an object built this way is
     * fully initialized; the arrays and sections are stored by reference, so later changes to them
     * show through this object.
     */
    constructor(
            header : Header,
            state : State,
            uart : Uart,
            usb : Usb,
            current : ByteArray,
            com : Com,
            battery : ByteArray,
            intern : Intern
    ) : this() {
        this.header = header
        this.state = state
        this.uart = uart
        this.usb = usb
        this.current = current
        this.com = com
        this.battery = battery
        this.intern = intern
    }

    companion object {
        
    }


    override fun toString(): String {
        // Arrays go through hexstr because their default string form is only a type and
        // identity hash, not the bytes.
        return "AdpStats[header: $header,state: $state,uart: $uart,usb: $usb,current: ${current.hexstr},com: $com,battery: ${battery.hexstr},intern: $intern,]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means that, because these classes are open, a subclass
        // instance never equals a base instance even when every field matches, and the check stays
        // symmetric.
        if (javaClass != other?.javaClass) return false
        other as AdpStats

        // != calls each section's own equals, so the comparison reaches nested values such as the
        // Version inside Header.
        if (header != other.header) return false
        if (state != other.state) return false
        if (uart != other.uart) return false
        if (usb != other.usb) return false
        // Arrays.equals compares length and every byte; != on two arrays would only compare
        // identity.
        if (!Arrays.equals(current, other.current)) return false
        if (com != other.com) return false
        if (!Arrays.equals(battery, other.battery)) return false
        if (intern != other.intern) return false

        return true
    }

    open class Header() {
        lateinit var version : Version
        /**
         * Only version is lateinit, so a Header built from a version alone holds errorCode 0u.
         */
        var errorCode :UInt = 0u

        constructor(
                version : Version,
                errorCode :UInt = 0u
        ) : this() {
            this.version = version
            this.errorCode = errorCode
        }

        companion object {
            
        }


        override fun toString(): String {
            // version prints through Version.toString, giving nested brackets such as
            // Header[version: Version[major: 1,minor: 2,patch: 0,],errorCode: 0,].
            return "Header[version: $version,errorCode: $errorCode,]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Header

            if (version != other.version) return false
            if (errorCode != other.errorCode) return false

            return true
        }
    }

    /**
     * All three parts default to 0u, so Version() equals Version(0u, 0u, 0u) and prints as
     * Version[major: 0,minor: 0,patch: 0,].
     */
    open class Version(
            var major :UInt = 0u,
            var minor :UInt = 0u,
            var patch :UInt = 0u
    ) {
        companion object {
            
        }


        override fun toString(): String {
            return "Version[major: $major,minor: $minor,patch: $patch,]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Version

            if (major != other.major) return false
            if (minor != other.minor) return false
            if (patch != other.patch) return false

            return true
        }
    }

    /**
     * Every field is a byte array with no parsing applied, so any interpretation of these bytes is
     * left to the code that reads them.
     */
    open class Intern() {
        lateinit var time : ByteArray
        lateinit var nbBoots : ByteArray
        lateinit var nbShutdown : ByteArray
        lateinit var nbAdpFault : ByteArray
        lateinit var nbAdpMemFault : ByteArray
        lateinit var nbAdpBusFault : ByteArray
        lateinit var nbAdpUsageFault : ByteArray
        lateinit var temperature : ByteArray

        constructor(
                time : ByteArray,
                nbBoots : ByteArray,
                nbShutdown : ByteArray,
                nbAdpFault : ByteArray,
                nbAdpMemFault : ByteArray,
                nbAdpBusFault : ByteArray,
                nbAdpUsageFault : ByteArray,
                temperature : ByteArray
        ) : this() {
            this.time = time
            this.nbBoots = nbBoots
            this.nbShutdown = nbShutdown
            this.nbAdpFault = nbAdpFault
            this.nbAdpMemFault = nbAdpMemFault
            this.nbAdpBusFault = nbAdpBusFault
            this.nbAdpUsageFault = nbAdpUsageFault
            this.temperature = temperature
        }

        companion object {
            
        }


        override fun toString(): String {
            return "Intern[time: ${time.hexstr},nbBoots: ${nbBoots.hexstr},nbShutdown: ${nbShutdown.hexstr},nbAdpFault: ${nbAdpFault.hexstr},nbAdpMemFault: ${nbAdpMemFault.hexstr},nbAdpBusFault: ${nbAdpBusFault.hexstr},nbAdpUsageFault: ${nbAdpUsageFault.hexstr},temperature: ${temperature.hexstr},]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Intern

            // Arrays are compared in declaration order and the method returns false at the first
            // one whose length or bytes differ.
            if (!Arrays.equals(time, other.time)) return false
            if (!Arrays.equals(nbBoots, other.nbBoots)) return false
            if (!Arrays.equals(nbShutdown, other.nbShutdown)) return false
            if (!Arrays.equals(nbAdpFault, other.nbAdpFault)) return false
            if (!Arrays.equals(nbAdpMemFault, other.nbAdpMemFault)) return false
            if (!Arrays.equals(nbAdpBusFault, other.nbAdpBusFault)) return false
            if (!Arrays.equals(nbAdpUsageFault, other.nbAdpUsageFault)) return false
            if (!Arrays.equals(temperature, other.temperature)) return false

            return true
        }
    }

    /**
     * A single flag defaulting to false, so State() and State(false) are equal.
     */
    open class State(
            var usbDisconnected : Boolean = false
    ) {
        companion object {
            
        }


        override fun toString(): String {
            return "State[usbDisconnected: $usbDisconnected,]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as State

            if (usbDisconnected != other.usbDisconnected) return false

            return true
        }
    }

    /**
     * Seven counters that all default to 0u; UInt holds 0 to 4294967295, and arithmetic past the
     * top wraps to 0 instead of failing.
     */
    open class Uart(
            var nbPartityError :UInt = 0u,
            var nbNoiseError :UInt = 0u,
            var nbFrameError :UInt = 0u,
            var nbDmaError :UInt = 0u,
            var nbTxError :UInt = 0u,
            var nbRxError :UInt = 0u,
            var nbOverRun :UInt = 0u
    ) {
        companion object {
            
        }


        override fun toString(): String {
            return "Uart[nbPartityError: $nbPartityError,nbNoiseError: $nbNoiseError,nbFrameError: $nbFrameError,nbDmaError: $nbDmaError,nbTxError: $nbTxError,nbRxError: $nbRxError,nbOverRun: $nbOverRun,]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Uart

            // Two Uart objects are equal only when all seven counters match, checked in
            // declaration order.
            if (nbPartityError != other.nbPartityError) return false
            if (nbNoiseError != other.nbNoiseError) return false
            if (nbFrameError != other.nbFrameError) return false
            if (nbDmaError != other.nbDmaError) return false
            if (nbTxError != other.nbTxError) return false
            if (nbRxError != other.nbRxError) return false
            if (nbOverRun != other.nbOverRun) return false

            return true
        }
    }

    /**
     * Six counters, all defaulting to 0u, so Usb() equals an instance built with every argument
     * set to 0u.
     */
    open class Usb(
            var nbFail :UInt = 0u,
            var nbTimeout :UInt = 0u,
            var nbError :UInt = 0u,
            var nbUnknownClass :UInt = 0u,
            var nbDisconnect :UInt = 0u,
            var nbOff :UInt = 0u
    ) {
        companion object {
            
        }


        override fun toString(): String {
            return "Usb[nbFail: $nbFail,nbTimeout: $nbTimeout,nbError: $nbError,nbUnknownClass: $nbUnknownClass,nbDisconnect: $nbDisconnect,nbOff: $nbOff,]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Usb

            if (nbFail != other.nbFail) return false
            if (nbTimeout != other.nbTimeout) return false
            if (nbError != other.nbError) return false
            if (nbUnknownClass != other.nbUnknownClass) return false
            if (nbDisconnect != other.nbDisconnect) return false
            if (nbOff != other.nbOff) return false

            return true
        }
    }

    /**
     * Mixes defaulted counters with one lateinit array; because the scalar parameters keep their
     * defaults, Com(nbComAdp = bytes) already builds a complete instance.
     */
    open class Com() {
        var txBufferOverRun :UInt = 0u
        var rxBufferOverRun :UInt = 0u
        var nbErrorSettings :UInt = 0u
        /**
         * nbComAdp is the one field here without a default, so a Com made with the empty
         * constructor fails in toString and equals until it is assigned.
         */
        lateinit var nbComAdp : ByteArray

        constructor(
                txBufferOverRun :UInt = 0u,
                rxBufferOverRun :UInt = 0u,
                nbErrorSettings :UInt = 0u,
                nbComAdp : ByteArray
        ) : this() {
            this.txBufferOverRun = txBufferOverRun
            this.rxBufferOverRun = rxBufferOverRun
            this.nbErrorSettings = nbErrorSettings
            this.nbComAdp = nbComAdp
        }

        companion object {
            
        }


        override fun toString(): String {
            return "Com[txBufferOverRun: $txBufferOverRun,rxBufferOverRun: $rxBufferOverRun,nbErrorSettings: $nbErrorSettings,nbComAdp: ${nbComAdp.hexstr},]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Com

            if (txBufferOverRun != other.txBufferOverRun) return false
            if (rxBufferOverRun != other.rxBufferOverRun) return false
            if (nbErrorSettings != other.nbErrorSettings) return false
            // The counters are compared before the array, so a mismatch in any counter returns
            // false without examining nbComAdp.
            if (!Arrays.equals(nbComAdp, other.nbComAdp)) return false

            return true
        }
    }

}
