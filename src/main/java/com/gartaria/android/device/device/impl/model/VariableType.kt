/*
 * Maps variable data types to unsigned raw codes and converts both ways through from and
 * asRawValue, like the other RawValuable enums here.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable

/**
 * EnumValue
 */
@kotlin.ExperimentalUnsignedTypes
enum class VariableType(var rawValue: UInt) : RawValuable {
	/**
	 * Codes are neither contiguous nor in declaration order: FLOAT32 is 19, between INT32 (3) and
	 * UINT8 (33).
	 */
	BOOLEAN(0u),
	INT8(1u),
	INT16(2u),
	INT32(3u),
	UINT8(33u),
	UINT16(34u),
	UINT32(35u),
	FLOAT32(19u),
	STRING(128u)

	;

	companion object {
		@Throws(java.io.IOException::class)
		fun from(rawValue: Long): VariableType = VariableType.from(rawValue.toUInt())

		@Throws(java.io.IOException::class)
		fun from(rawValue: UInt): VariableType {
			return com.gartaria.android.communication.client.impl.converter.EnumHelper.fromRawValue(rawValue, VariableType::class)
		}

	}

	override fun asRawValue(): UInt = rawValue
}
