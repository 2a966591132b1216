/*
 * Models a request as a header plus a raw byte payload, where the header pairs a method type with
 * a path of object, object instance and resource identifiers. Method types map to and from
 * unsigned raw codes, and lookup by code goes through EnumHelper and is declared to throw
 * IOException. The public no-argument constructors leave header, payload, methodType and path
 * unassigned, so these must be set before equals or toString reads them. The internal constructors
 * fill all of them.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

import java.io.IOException

import kotlin.ExperimentalUnsignedTypes

open class TapRequest {
    internal constructor(header: TapRequest.Header, payload: ByteArray) {
        this.header = header
        this.payload = payload
    }

    /**
     * Leaves header and payload unset, so reading either first throws
     * UninitializedPropertyAccessException.
     */
    constructor() {}
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as TapRequest
        if (header != other.header) return false
        // Payload is compared by content, because == on ByteArray compares references.
        if (!payload.contentEquals(other.payload)) return false
        return true
    }

    lateinit var header: Header

    lateinit var payload: ByteArray


    companion object {

    }

    @ExperimentalUnsignedTypes
    enum class MethodType constructor(var rawValue: UInt): RawValuable {
        GET(0x1u),
        POST(0x2u),
        PUT(0x3u)
        ;

        companion object {

            @Throws(IOException::class)
            fun from(rawValue: Long): MethodType {
                // Long.toUInt keeps only the low 32 bits, so 0x1_0000_0002 becomes 2 and resolves
                // to POST.
                return from(rawValue.toUInt())
            }

            @Throws(IOException::class)
            fun from(rawValue: UInt): MethodType {
                return EnumHelper.fromRawValue(
                        rawValue, MethodType::class)
            }
        }

        override fun asRawValue(): UInt {
            return this.rawValue
        }
    }

    open class Header {
        internal constructor(methodType: TapRequest.MethodType, path: TapRequest.Path) {
            this.methodType = methodType
            this.path = path
        }

        constructor() {}
        lateinit var methodType: MethodType

        lateinit var path: Path


        companion object {

        }

        override fun toString(): String {
            // Prints the method's raw code, not its name, so POST shows as 2.
            return "Header[" +"methodType: "+methodType.rawValue.toString()+","+"path: "+path.toString()+","+"]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false
            other as Header
            if (methodType != other.methodType) return false

            if (path != other.path) return false
            return true
        }
    }

    open class Path {
        /**
         * All three ids start at 0xFFFF in both constructors unless a value is passed in.
         */
        var objectId: UInt  = 0xFFFFu
        var objectInstanceId: UInt  = 0xFFFFu
        var resourceId: UInt  = 0xFFFFu

        internal constructor(objectId: UInt = 0xFFFFu, objectInstanceId: UInt = 0xFFFFu, resourceId: UInt = 0xFFFFu) {
            this.objectId = objectId
            this.objectInstanceId = objectInstanceId
            this.resourceId = resourceId
        }

        constructor() {}
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Comparing exact classes means a subclass instance is never equal to a plain Path
            // with the same ids.
            if (other?.javaClass != javaClass) return false
            other as Path
            if (objectId != other.objectId) return false
            if (objectInstanceId != other.objectInstanceId) return false
            if (resourceId != other.resourceId) return false
            return true
        }

        companion object {

        }

    }
}
