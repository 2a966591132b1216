/*
 * Reads and writes LoginCredentialHashed as a 16-wide username string followed by the password
 * held as raw bytes, not text. The username step matches the plain credential converter. The
 * password goes through readBytes and writeBytes, so its contents stay a byte array.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed

class LoginCredentialHashedConverter:
        StreamConverter<LoginCredentialHashed>, BodyConverter<LoginCredentialHashed> {
    override fun decode(stream: TapStreamReader): LoginCredentialHashed {
        val model = LoginCredentialHashed()
        model.username = stream.readStr(16)
        // The password is kept as the 16 bytes read here, with no string conversion.
        model.password = stream.readBytes(16)
        return model
    }

    override fun encode(model: LoginCredentialHashed, stream: TapStreamWriter): TapStreamWriter {
        // Username and password must be set, or reading the username throws before anything is
        // written.
        stream.writeStr(model.username, 16)
        stream.writeBytes(model.password)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): LoginCredentialHashed {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: LoginCredentialHashed): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        @Suppress("ObjectPropertyName")
        var _instance: LoginCredentialHashedConverter? = null
        /**
         * Creates the converter on first use and returns that one object afterwards, as long as
         * nothing reassigns the public _instance.
         */
        fun instance(): LoginCredentialHashedConverter {
            if(_instance == null) {
                _instance = LoginCredentialHashedConverter()
            }
            return _instance!!
        }
    }
}
