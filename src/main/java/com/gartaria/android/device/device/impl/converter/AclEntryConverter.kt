/*
 * Packs an ACL entry's five permission flags into one 8-bit group: 3 leading bits carry no field,
 * then create, delete, execute, write and read follow, one bit each. Encode and decode walk the
 * same order, so moving a flag in one method needs the same move in the other. The byte-array
 * overloads wrap a fresh reader or writer, and the companion hands out one shared instance created
 * on first use.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.AclEntry

open class AclEntryConverter : StreamConverter<AclEntry>, BodyConverter<AclEntry> {
    override fun encode(model: AclEntry, stream: TapStreamWriter): TapStreamWriter {
        stream.forwardBits(3) // 3 bits
        stream.writeBoolean(model.create) // 1 bit
        stream.writeBoolean(model.delete) // 1 bit
        stream.writeBoolean(model.execute) // 1 bit
        stream.writeBoolean(model.write) // 1 bit
        stream.writeBoolean(model.read) // 1 bit
        return stream
    }

    override fun decode(stream: TapStreamReader): AclEntry {
        val aclEntry = AclEntry()
        // The reader advances past the same 3 bits that encode forwards over, which keeps the five
        // flags aligned with their written positions.
        stream.forwardBits(3) // 3 bits
        aclEntry.create = stream.readBoolean() // 1 bit
        aclEntry.delete = stream.readBoolean() // 1 bit
        aclEntry.execute = stream.readBoolean() // 1 bit
        aclEntry.write = stream.readBoolean() // 1 bit
        aclEntry.read = stream.readBoolean() // 1 bit
        return aclEntry
    }

    override fun decode(rawBodyData: ByteArray): AclEntry {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: AclEntry): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: AclEntryConverter? = null
        fun instance() : AclEntryConverter {
            if(_instance == null) {
                _instance = AclEntryConverter()
            }
            return _instance!!
        }
    }
}
