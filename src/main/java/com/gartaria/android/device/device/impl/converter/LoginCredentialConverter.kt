/*
 * Reads and writes LoginCredential as two fixed-width string fields, username first and then
 * password, each passed a width of 16 for readStr and writeStr. Using the same width and order in
 * decode and encode keeps the password starting right where the username field ends.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.LoginCredential

class LoginCredentialConverter:
        StreamConverter<LoginCredential>, BodyConverter<LoginCredential> {
    override fun decode(stream: TapStreamReader): LoginCredential {
        val model = LoginCredential()
        model.username = stream.readStr(16)
        // Because both reads use width 16, the password comes from the field directly after the
        // first 16-wide field, whatever text the username holds.
        model.password = stream.readStr(16)
        return model
    }

    override fun encode(model: LoginCredential, stream: TapStreamWriter): TapStreamWriter {
        // Both fields must be set before encoding; an unset username or password throws when it
        // is read.
        stream.writeStr(model.username, 16)
        stream.writeStr(model.password, 16)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): LoginCredential {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: LoginCredential): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        @Suppress("ObjectPropertyName")
        var _instance: LoginCredentialConverter? = null
        /**
         * Returns one shared converter, built on the first call; the class has no fields, so every
         * caller gets the same behaviour.
         */
        fun instance(): LoginCredentialConverter {
            if(_instance == null) {
                _instance = LoginCredentialConverter()
            }
            return _instance!!
        }
    }
}
