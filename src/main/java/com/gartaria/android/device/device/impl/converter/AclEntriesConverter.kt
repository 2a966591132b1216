/*
 * Converts a list of ACL entries to and from a byte stream. Encode writes each entry in list
 * order. Decode keeps reading entries until the stream reports end of file. No count or length
 * prefix is written, so the list must fill the rest of the body, and any bytes placed after it
 * would be read as more entries.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.frame.readAclEntry
import com.gartaria.android.device.device.impl.frame.writeAclEntry
import com.gartaria.android.device.device.impl.model.AclEntries

open class AclEntriesConverter : StreamConverter<AclEntries>, BodyConverter<AclEntries> {
    override fun encode(model: AclEntries, stream: TapStreamWriter): TapStreamWriter {
        for (aclEntry in model.items) {
            stream.writeAclEntry(aclEntry)
        }
        return stream
    }

    override fun decode(stream: TapStreamReader): AclEntries {
        val aclEntries = AclEntries()
        // An empty body skips the loop entirely and yields an empty items list rather than an
        // error.
        while (!stream.isEof) {
            aclEntries.items.add(stream.readAclEntry())
        }

        return aclEntries
    }

    override fun decode(rawBodyData: ByteArray): AclEntries {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: AclEntries): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: AclEntriesConverter? = null
        fun instance() : AclEntriesConverter {
            if(_instance == null) {
                _instance = AclEntriesConverter()
            }
            return _instance!!
        }
    }
}
