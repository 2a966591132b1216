/*
 * Converts SCRAM login parameters, a username and a client nonce, to and from a fixed-width binary
 * body. Encoding writes the username as a 16-byte string and then the nonce as an unsigned 32-bit
 * value. Decoding reads the same two fields in that order into a new ScramLoginParams.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.ScramLoginParams

/**
 * Converter for [ScramLoginParams]
 */
class ScramLoginParamsConverter :
    StreamConverter<ScramLoginParams>,
    BodyConverter<ScramLoginParams> {
    /**
     * The username is written into a fixed 16-byte field followed by a 4-byte nonce, giving a
     * 20-byte body. An unset username throws.
     */
    override fun encode(model: ScramLoginParams, stream: TapStreamWriter): TapStreamWriter {
        stream.writeStr(model.username, 16)
        stream.writeU4(model.clientNonce)
        return stream
    }

    override fun decode(stream: TapStreamReader): ScramLoginParams {
        val scramLoginParams = ScramLoginParams()
        // The read length is fixed at 16 whatever the content, so the nonce is always read
        // starting at byte 16 of the body.
        scramLoginParams.username = stream.readStr(16L)
        scramLoginParams.clientNonce = stream.readU4()
        return scramLoginParams
    }

    override fun decode(rawBodyData: ByteArray): ScramLoginParams {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: ScramLoginParams): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: ScramLoginParamsConverter? =
            null

        /**
         * Creates the converter on the first call and returns the cached one after that.
         */
        fun instance(): ScramLoginParamsConverter {
            if (_instance == null) {
                _instance =
                    ScramLoginParamsConverter()
            }
            return _instance!!
        }
    }
}
