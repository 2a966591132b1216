/*
 * Maps NetworkMode to and from a single byte holding its rawValue, either inside a shared
 * TapStreamReader or TapStreamWriter or as a standalone body byte array. The byte array methods
 * wrap the stream methods, and instance() hands out a lazily created shared converter.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.NetworkMode

/**
 * Converter for [NetworkMode]
 */
class NetworkModeConverter : StreamConverter<NetworkMode>, BodyConverter<NetworkMode> {
    /**
     * Reads exactly one byte. If NetworkMode.from returns null for that byte, it raises an
     * IllegalArgumentException that quotes the byte.
     */
    override fun decode(stream: TapStreamReader): NetworkMode {
        val value = stream.readU1()
        return NetworkMode.from(value)
            ?: throw IllegalArgumentException("'$value' is not a valid value enum NetworkMode")
    }

    override fun encode(model: NetworkMode, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): NetworkMode {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: NetworkMode): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: NetworkModeConverter? = null
        /**
         * Returns the cached converter, creating it only while _instance is still null.
         */
        fun instance(): NetworkModeConverter {
            if (_instance == null) {
                _instance =
                    NetworkModeConverter()
            }
            return _instance!!
        }
    }
}
