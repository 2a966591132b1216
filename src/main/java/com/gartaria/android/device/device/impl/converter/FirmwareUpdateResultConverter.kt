/*
 * Maps a FirmwareUpdateResult to and from its raw value through readU1 and writeU1. The stream
 * methods consume or append just this field, so the converter can be used inside a larger message.
 * The ByteArray methods wrap them for a whole body, using a fresh reader or writer on each call.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.FirmwareUpdateResult

class FirmwareUpdateResultConverter:
        StreamConverter<FirmwareUpdateResult>, BodyConverter<FirmwareUpdateResult> {
    override fun decode(stream: TapStreamReader): FirmwareUpdateResult {
        val read = stream.readU1()
        // from returns null for a raw value with no matching constant, and that case becomes an
        // IllegalArgumentException quoting the value read.
        return FirmwareUpdateResult.from(read) ?: throw IllegalArgumentException("'${read}' is not a valid value enum FirmwareUpdateResult")
    }

    override fun encode(model: FirmwareUpdateResult, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): FirmwareUpdateResult {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: FirmwareUpdateResult): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        @Suppress("ObjectPropertyName")
        var _instance: FirmwareUpdateResultConverter? = null
        /**
         * Creates the converter on the first call and returns that same object afterwards, as long
         * as nothing reassigns the public _instance.
         */
        fun instance(): FirmwareUpdateResultConverter {
            if(_instance == null) {
                _instance = FirmwareUpdateResultConverter()
            }
            return _instance!!
        }
    }
}
