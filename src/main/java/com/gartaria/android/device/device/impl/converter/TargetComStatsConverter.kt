/*
 * Converts communication statistics stored as two U4 counters, the failed count first and the
 * successful count second.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.TargetComStats

internal class TargetComStatsConverter : StreamConverter<TargetComStats>, BodyConverter<TargetComStats> {

    override fun encode(model: TargetComStats, stream: TapStreamWriter): TapStreamWriter {
        // The failure counter must stay ahead of the success counter in both encode and decode.
        // Swapping the order on one side alone would silently exchange the two values.
        stream.writeU4(model.nbFailCom)
        stream.writeU4(model.nbSuccessfulCom)
        return stream
    }

    override fun decode(stream: TapStreamReader): TargetComStats {
        val res = TargetComStats()

        res.nbFailCom = stream.readU4()
        res.nbSuccessfulCom = stream.readU4()
        return res
    }

    override fun decode(rawBodyData: ByteArray): TargetComStats {
        // Reads from the start of rawBodyData. Any bytes beyond the two counters are left unread.
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: TargetComStats): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        var _instance: TargetComStatsConverter?  = null;
        fun instance() = _instance ?: TargetComStatsConverter().also {
            _instance = it
        }
    }
}
