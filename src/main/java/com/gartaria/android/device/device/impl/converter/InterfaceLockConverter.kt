/*
 * Decodes and encodes InterfaceLock as five boolean flags placed after eleven skipped bits. decode
 * and encode walk the same sequence: skip 8, skip 3, then scramActivated, hashPassword,
 * factoryReset, resourceLogUid and resourceFactory. Changing the order or a skip count in one
 * method without the other moves every flag onto a neighbour's position.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.InterfaceLock

class InterfaceLockConverter:
        StreamConverter<InterfaceLock>, BodyConverter<InterfaceLock> {
    override fun decode(stream: TapStreamReader): InterfaceLock {
        // A new model is filled on each call, so nothing carries over between decodes.
        val model = InterfaceLock()
        // Skip the unused leading bits
        stream.forwardBits(8)
        // The two skips together pass 8 + 3 = 11 bits before the first flag is read.
        stream.forwardBits(3)
        model.scramActivated = stream.readBoolean()
        model.hashPassword = stream.readBoolean()
        model.factoryReset = stream.readBoolean()
        model.resourceLogUid = stream.readBoolean()
        model.resourceFactory = stream.readBoolean()
        return model
    }

    override fun encode(model: InterfaceLock, stream: TapStreamWriter): TapStreamWriter {
        // Skip the unused leading bits
        stream.forwardBits(8)
        // The writer is advanced past the same 11 bits, and no model value goes into them.
        stream.forwardBits(3)
        stream.writeBoolean(model.scramActivated)
        stream.writeBoolean(model.hashPassword)
        stream.writeBoolean(model.factoryReset)
        stream.writeBoolean(model.resourceLogUid)
        stream.writeBoolean(model.resourceFactory)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): InterfaceLock {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: InterfaceLock): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        @Suppress("ObjectPropertyName")
        var _instance: InterfaceLockConverter? = null
        fun instance(): InterfaceLockConverter {
            if(_instance == null) {
                _instance = InterfaceLockConverter()
            }
            return _instance!!
        }
    }
}
