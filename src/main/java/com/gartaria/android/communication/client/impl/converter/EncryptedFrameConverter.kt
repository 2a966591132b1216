package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.EncryptionAlgo

/**
 * Wraps a frame in a TapEncryptedFrame (id, length, payload, padding to whole 16-byte blocks, CRC)
 * and encrypts it whole; decode decrypts and gives back the inner payload.
 */
internal class EncryptedFrameConverter {
    /**
     * Ids run 0, 1, ..., 0xFFFF, 0 across every frame this converter encodes. decode does not
     * compare them.
     */
    private var nextId: UInt = 0u

    /**
     * len holds the payload size before padding, for example 5 for a 5-byte payload padded to 16.
     */
    fun encode(payload: ByteArray, algo: EncryptionAlgo): ByteArray {
        val frame = TapEncryptedFrame(id = nextId, len = payload.size.toUInt(), payload = payload)
        // The id is a two-byte field, so the frame counter wraps after 0xFFFF.
        nextId = (nextId + 1u) and 0xFFFFu
        return algo.encode(TapStreamWriter().writeTapEncryptedFrame(frame).toBytes())
    }

    fun decode(encrypted: ByteArray, algo: EncryptionAlgo): ByteArray {
        return TapStreamReader(algo.decode(encrypted)).readTapEncryptedFrame().payload
    }
}
