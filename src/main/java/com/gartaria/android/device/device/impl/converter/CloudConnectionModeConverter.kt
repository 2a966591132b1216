/*
 * Converts a CloudConnectionMode to and from one byte, either inside a shared TapStream or as a
 * standalone body. Stream decode reads one U1 value and maps it through CloudConnectionMode.from,
 * and encode writes rawValue. The ByteArray overloads wrap these with a fresh reader or writer.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.CloudConnectionMode
import java.io.IOException

class CloudConnectionModeConverter : StreamConverter<CloudConnectionMode>, BodyConverter<CloudConnectionMode> {
    companion object {
        var _instance: CloudConnectionModeConverter? = null
        /**
         * Builds the converter on the first call, then returns that same object on every later
         * call.
         */
        fun instance(): CloudConnectionModeConverter {
            if (_instance == null) {
                _instance = CloudConnectionModeConverter()
            }
            return _instance!!
        }
    }
    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): CloudConnectionMode {
        val value = stream.readU1()
        // A byte with no matching entry makes from return null, which becomes an
        // IllegalArgumentException that names the value.
        return CloudConnectionMode.from(value) ?: throw IllegalArgumentException("'${value}' is not a valid value enum CloudConnectionMode")
    }
    override fun encode(model: CloudConnectionMode, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }
    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): CloudConnectionMode {
        // Only the first byte of rawBodyData is read here, and any later bytes are left unread.
        return this.decode(TapStreamReader(rawBodyData))
    }
    override fun encode(model: CloudConnectionMode): ByteArray {
        return this.encode(model, TapStreamWriter()).toBytes()
    }
}
