/*
 * Converts NfcPairingMode to and from one byte. Encoding writes rawValue, and decoding looks the
 * byte up with NfcPairingMode.from and throws when no constant matches. Body conversion is a thin
 * wrapper that puts a new reader or writer around the stream path.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.NfcPairingMode

/**
 * Converter for [NfcPairingMode]
 */
class NfcPairingModeConverter : StreamConverter<NfcPairingMode>, BodyConverter<NfcPairingMode> {
    override fun decode(stream: TapStreamReader): NfcPairingMode {
        val value = stream.readU1()
        return NfcPairingMode.from(value)
            ?: throw IllegalArgumentException("'$value' is not a valid value enum NfcPairingMode")
    }

    /**
     * Returns the same writer it was given, so writes for several fields can be chained onto one
     * stream.
     */
    override fun encode(model: NfcPairingMode, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): NfcPairingMode {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: NfcPairingMode): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: NfcPairingModeConverter? = null
        /**
         * Shares one converter through _instance, which is built on first use.
         */
        fun instance(): NfcPairingModeConverter {
            if (_instance == null) {
                _instance =
                    NfcPairingModeConverter()
            }
            return _instance!!
        }
    }
}
