/*
 * Maps the available power source to and from a single unsigned byte holding its rawValue.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.AvailablePowerSource

open class AvailablePowerSourceConverter : StreamConverter<AvailablePowerSource>, BodyConverter<AvailablePowerSource> {
    override fun encode(model: AvailablePowerSource, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    /**
     * The byte is looked up with from(). A value with no matching constant makes decode throw
     * IllegalArgumentException naming the number instead of passing null on. Callers therefore
     * receive either a matching enum constant or an exception.
     */
    override fun decode(stream: TapStreamReader): AvailablePowerSource {
        return with(stream.readU1()) {
            AvailablePowerSource.from(this)
                ?: throw IllegalArgumentException("'$this' is not a valid value enum AvailablePowerSource")
        }
    }

    override fun decode(rawBodyData: ByteArray): AvailablePowerSource {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: AvailablePowerSource): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: AvailablePowerSourceConverter? = null
        /**
         * The converter is created on the first call, and the stored object is returned on every
         * later call.
         */
        fun instance() : AvailablePowerSourceConverter {
            if(_instance == null) {
                _instance = AvailablePowerSourceConverter()
            }
            return _instance!!
        }
    }
}
