/*
 * Holds one UART configuration as a mutable model: numeric fields plus six nested enums, each
 * mapping its constants to an unsigned raw code through RawValuable. Each enum's companion turns a
 * raw code, given as Long or UInt, back into a constant through EnumHelper.fromRawValue, and
 * asRawValue goes the other way. toString prints those codes. An object is built either fully by
 * the main constructor or empty and filled in later. equals, hashCode and toString read every
 * field, so all lateinit fields must be set first.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable

import kotlin.ExperimentalUnsignedTypes

/**
 * UART Settings
 */
class UartSettings {
	var slv: UInt = 0u

	var ofs: Boolean = false

	var baudRate: Int = 0

	lateinit var physicalPort: PhysicalPort

	lateinit var stopBit: StopBit

	lateinit var bitParity: BitParity

	lateinit var dataBitsLength: DataBitsLength

	lateinit var handshakeDelimiter: HandshakeDelimiter

	lateinit var handshakeValue: Handshake

	var timeout: UInt = 0u

	/**
	 * Numeric fields default to zero or false, but the six enum fields have no defaults, so this
	 * form always leaves the object fully initialized.
	 */
	constructor(
		slv: UInt = 0u,
		ofs: Boolean = false,
		baudRate: Int = 0,
		physicalPort: PhysicalPort,
		stopBit: StopBit,
		bitParity: BitParity,
		dataBitsLength: DataBitsLength,
		handshakeDelimiter: HandshakeDelimiter,
		handshakeValue: Handshake,
		timeout: UInt = 0u
	) {
		this.slv = slv
		this.ofs = ofs
		this.baudRate = baudRate
		this.physicalPort = physicalPort
		this.stopBit = stopBit
		this.bitParity = bitParity
		this.dataBitsLength = dataBitsLength
		this.handshakeDelimiter = handshakeDelimiter
		this.handshakeValue = handshakeValue
		this.timeout = timeout
	}

	/**
	 * Leaves every lateinit field unset; reading one of them, directly or through equals, hashCode
	 * or toString, throws UninitializedPropertyAccessException until a value is assigned.
	 */
	constructor()

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// Comparing runtime classes also rejects null, because null?.javaClass is null and never
		// equals this class.
		if (other?.javaClass != javaClass) return false

		other as UartSettings

		if (slv != other.slv) return false
		if (ofs != other.ofs) return false
		if (baudRate != other.baudRate) return false
		if (physicalPort != other.physicalPort) return false
		if (stopBit != other.stopBit) return false
		if (bitParity != other.bitParity) return false
		if (dataBitsLength != other.dataBitsLength) return false
		if (handshakeDelimiter != other.handshakeDelimiter) return false
		if (handshakeValue != other.handshakeValue) return false
		if (timeout != other.timeout) return false

		return true
	}

	/**
	 * Hashes exactly the ten fields compared in equals, so equal settings always give equal hash
	 * codes.
	 */
	override fun hashCode() = java.util.Objects.hash(slv, ofs, baudRate, physicalPort, stopBit, bitParity,
		dataBitsLength, handshakeDelimiter, handshakeValue, timeout)

	override fun toString(): String {
		// Enum fields print as their raw codes, not their names, so StopBit.TWO appears as
		// stopBit: 2.
		return "UartSettings[slv: $slv,ofs: $ofs,baudRate: $baudRate,physicalPort: ${physicalPort.asRawValue()},stopBit: ${stopBit.asRawValue()},bitParity: ${bitParity.asRawValue()},dataBitsLength: ${dataBitsLength.asRawValue()},handshakeDelimiter: ${handshakeDelimiter.asRawValue()},handshakeValue: ${handshakeValue.asRawValue()},timeout: $timeout,]"
	}

	/**
	 * Raw codes have gaps (USB is 3, AUTO 6, RS485 10), so a constant's ordinal is not its code
	 * and lookups must go through rawValue.
	 */
	@ExperimentalUnsignedTypes
	enum class PhysicalPort(var rawValue: UInt) : RawValuable {
		NONE(0u),
		RS232(1u),
		USB(3u),
		AUTO(6u),
		RS485(10u)

		;

		companion object {
			@Throws(java.io.IOException::class)
			fun from(rawValue: Long): PhysicalPort = PhysicalPort.from(rawValue.toUInt())

			@Throws(java.io.IOException::class)
			fun from(rawValue: UInt): PhysicalPort {
				// Lookup is delegated to EnumHelper.fromRawValue; the @Throws annotation makes
				// IOException a checked exception for Java callers.
				return com.gartaria.android.communication.client.impl.converter.EnumHelper.fromRawValue(rawValue, PhysicalPort::class)
			}

		}

		override fun asRawValue(): UInt = rawValue
	}

	@ExperimentalUnsignedTypes
	enum class StopBit(var rawValue: UInt) : RawValuable {
		ONE(0u),
		ONE_AND_HALF(1u),
		TWO(2u)

		;

		companion object {
			@Throws(java.io.IOException::class)
			fun from(rawValue: Long): StopBit = StopBit.from(rawValue.toUInt())

			@Throws(java.io.IOException::class)
			fun from(rawValue: UInt): StopBit {
				return com.gartaria.android.communication.client.impl.converter.EnumHelper.fromRawValue(rawValue, StopBit::class)
			}

		}

		override fun asRawValue(): UInt = rawValue
	}

	@ExperimentalUnsignedTypes
	enum class BitParity(var rawValue: UInt) : RawValuable {
		NONE(0u),
		ODD(1u),
		EVEN(2u)

		;

		companion object {
			@Throws(java.io.IOException::class)
			fun from(rawValue: Long): BitParity = BitParity.from(rawValue.toUInt())

			@Throws(java.io.IOException::class)
			fun from(rawValue: UInt): BitParity {
				return com.gartaria.android.communication.client.impl.converter.EnumHelper.fromRawValue(rawValue, BitParity::class)
			}

		}

		override fun asRawValue(): UInt = rawValue
	}

	@ExperimentalUnsignedTypes
	enum class DataBitsLength(var rawValue: UInt) : RawValuable {
		/**
		 * The constant names a bit count but its code does not: _7 is 0, _8 is 1 and _9 is 2.
		 */
		_7(0u),
		_8(1u),
		_9(2u)

		;

		companion object {
			@Throws(java.io.IOException::class)
			fun from(rawValue: Long): DataBitsLength = DataBitsLength.from(rawValue.toUInt())

			@Throws(java.io.IOException::class)
			fun from(rawValue: UInt): DataBitsLength {
				return com.gartaria.android.communication.client.impl.converter.EnumHelper.fromRawValue(rawValue, DataBitsLength::class)
			}

		}

		override fun asRawValue(): UInt = rawValue
	}

	@ExperimentalUnsignedTypes
	enum class HandshakeDelimiter(var rawValue: UInt) : RawValuable {
		NONE(0u),
		CR(1u),
		LF(2u),
		CR_LF(3u)

		;

		companion object {
			@Throws(java.io.IOException::class)
			fun from(rawValue: Long): HandshakeDelimiter = HandshakeDelimiter.from(rawValue.toUInt())

			@Throws(java.io.IOException::class)
			fun from(rawValue: UInt): HandshakeDelimiter {
				return com.gartaria.android.communication.client.impl.converter.EnumHelper.fromRawValue(rawValue, HandshakeDelimiter::class)
			}

		}

		override fun asRawValue(): UInt = rawValue
	}

	@ExperimentalUnsignedTypes
	enum class Handshake(var rawValue: UInt) : RawValuable {
		NONE(0u),
		RTS(1u),
		CTS(2u),
		RTS_CTS(3u)

		;

		companion object {
			@Throws(java.io.IOException::class)
			fun from(rawValue: Long): Handshake = Handshake.from(rawValue.toUInt())

			@Throws(java.io.IOException::class)
			fun from(rawValue: UInt): Handshake {
				return com.gartaria.android.communication.client.impl.converter.EnumHelper.fromRawValue(rawValue, Handshake::class)
			}

		}

		override fun asRawValue(): UInt = rawValue
	}

	companion object

}
