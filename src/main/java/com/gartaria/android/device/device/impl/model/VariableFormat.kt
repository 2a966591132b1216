/*
 * Maps four variable bit widths to unsigned raw codes. from converts a code, given as Long or
 * UInt, back to a constant through EnumHelper.fromRawValue, and asRawValue returns the code.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable

/**
 * EnumValue
 */
@kotlin.ExperimentalUnsignedTypes
enum class VariableFormat(var rawValue: UInt) : RawValuable {
	/**
	 * Codes count up from 0, so _16_BITS is 2, not 16.
	 */
	_1_BIT(0u),
	_8_BITS(1u),
	_16_BITS(2u),
	_32_BITS(3u)

	;

	companion object {
		@Throws(java.io.IOException::class)
		fun from(rawValue: Long): VariableFormat = VariableFormat.from(rawValue.toUInt())

		@Throws(java.io.IOException::class)
		fun from(rawValue: UInt): VariableFormat {
			return com.gartaria.android.communication.client.impl.converter.EnumHelper.fromRawValue(rawValue, VariableFormat::class)
		}

	}

	override fun asRawValue(): UInt = rawValue
}
