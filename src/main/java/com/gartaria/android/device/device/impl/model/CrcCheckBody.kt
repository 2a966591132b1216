package com.gartaria.android.device.device.impl.model

/**
 * Crc check command body
 *  Field 	        Type 	        Length 	    Remark
 * [address]       	uint32		 	4		Address Of Flash
 * [size]          	uint32		 	4		Number Of Bytes
 * [crc]          	uint32		 	4		CRC32 To be compared
 */
class CrcCheckBody
/**
 * Crc check command body
 * Field 	        Type 	        Length 	    Remark
 *
 * @param address uint32		 	4		Address Of Flash
 * @param size    uint32		 	4		Number Of Bytes
 * @param crc     uint32		 	4		CRC32 To be compared
 */
    (
/**
 * Address Of Flash
 *   uint 32
 *   @defaultValue 0x00
 */
var address: UInt = 0x00u,
/**
 * Number Of Bytes
 *   uint 32
 *   @defaultValue 0x00
 */
var size: UInt = 0x00u,
/**
 * CRC32 To be compared
 *   uint 32
 *   @defaultValue 0x00
 */
var crc: UInt = 0x00u,
) {
    // Prints the fields as unsigned decimals, not hex, so an address of 0x08000000 appears as
    // 134217728.
    override fun toString() =
        "CrcCheckBody[address: $address,size: $size,crc: $crc,]"

    // Compares all three fields by value; hashCode hashes the same three.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CrcCheckBody
        if (address != other.address) return false
        if (size != other.size) return false
        if (crc != other.crc) return false


        return true
    }

    override fun hashCode() = java.util.Objects.hash(address, size, crc)

    companion object {
    }

}
