/*
 * Converts a SpecialFeature enum to and from a single U1 raw value. Encode writes the model's
 * rawValue, and decode maps the byte back through SpecialFeature.from.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.SpecialFeature

internal class SpecialFeatureConverter : StreamConverter<SpecialFeature>,
    BodyConverter<SpecialFeature> {

    override fun decode(stream: TapStreamReader): SpecialFeature {
        val rawValue = stream.readU1()
        // A byte that from does not match yields null, which is turned into an
        // IllegalArgumentException naming the raw value. Callers therefore get either a valid
        // feature or an exception, never null.
        return SpecialFeature.from(rawValue)
            ?: throw IllegalArgumentException(
                "'${rawValue}' is not a valid value enum SpecialFeature"
            )
    }

    override fun encode(model: SpecialFeature, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): SpecialFeature {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: SpecialFeature): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        var _instance: SpecialFeatureConverter?  = null;
        fun instance() = _instance ?: SpecialFeatureConverter().also {
            _instance = it
        }
    }
}
