/*
 * Serialises NfcConnectionPriority as one byte equal to its rawValue and parses it back through
 * NfcConnectionPriority.from. The stream overloads do the work, and the ByteArray overloads build
 * a fresh reader or writer around them, so an encoded body is one byte long.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.NfcConnectionPriority

/**
 * Converter for [NfcConnectionPriority]
 */
class NfcConnectionPriorityConverter : StreamConverter<NfcConnectionPriority>, BodyConverter<NfcConnectionPriority> {
    override fun decode(stream: TapStreamReader): NfcConnectionPriority {
        val value = stream.readU1()
        return NfcConnectionPriority.from(value)
            ?: throw IllegalArgumentException("'$value' is not a valid value enum NfcConnectionPriority")
    }

    override fun encode(model: NfcConnectionPriority, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    /**
     * Only the first byte of rawBodyData is consumed and any further bytes are ignored. An unknown
     * first byte makes the stream decode throw.
     */
    override fun decode(rawBodyData: ByteArray): NfcConnectionPriority {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: NfcConnectionPriority): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: NfcConnectionPriorityConverter? = null
        /**
         * Creates the converter lazily on the first call and returns that same cached object
         * afterwards.
         */
        fun instance(): NfcConnectionPriorityConverter {
            if (_instance == null) {
                _instance =
                    NfcConnectionPriorityConverter()
            }
            return _instance!!
        }
    }
}
