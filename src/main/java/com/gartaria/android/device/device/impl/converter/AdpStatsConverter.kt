/*
 * Lays out the ADP statistics block as a fixed sequence of sections: header, state, UART, USB, a
 * 4-byte current value, COM, a 4-byte battery value and the internal section. Encode writes them
 * in that order and decode reads them back in the same order, so each section starts where the
 * previous one ended. Inserting or reordering a section in one method but not the other shifts
 * every later field. The current and battery values stay raw byte arrays and are not interpreted
 * here.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.frame.readAdpStatsCom
import com.gartaria.android.device.device.impl.frame.readAdpStatsHeader
import com.gartaria.android.device.device.impl.frame.readAdpStatsIntern
import com.gartaria.android.device.device.impl.frame.readAdpStatsState
import com.gartaria.android.device.device.impl.frame.readAdpStatsUart
import com.gartaria.android.device.device.impl.frame.readAdpStatsUsb
import com.gartaria.android.device.device.impl.frame.writeAdpStatsCom
import com.gartaria.android.device.device.impl.frame.writeAdpStatsHeader
import com.gartaria.android.device.device.impl.frame.writeAdpStatsIntern
import com.gartaria.android.device.device.impl.frame.writeAdpStatsState
import com.gartaria.android.device.device.impl.frame.writeAdpStatsUart
import com.gartaria.android.device.device.impl.frame.writeAdpStatsUsb
import com.gartaria.android.device.device.impl.model.AdpStats

open class AdpStatsConverter : StreamConverter<AdpStats>, BodyConverter<AdpStats> {
    override fun encode(model: AdpStats, stream: TapStreamWriter): TapStreamWriter {
        stream.writeAdpStatsHeader(model.header)
        stream.writeAdpStatsState(model.state)
        stream.writeAdpStatsUart(model.uart)
        stream.writeAdpStatsUsb(model.usb)
        // writeBytes emits the array at whatever length it has, while decode always reads exactly
        // 4 bytes. So current must hold 4 bytes for the sections after it to decode at the right
        // offset.
        stream.writeBytes(model.current) // 4 bytes
        stream.writeAdpStatsCom(model.com)
        stream.writeBytes(model.battery) // 4 bytes
        stream.writeAdpStatsIntern(model.intern)
        return stream
    }

    override fun decode(stream: TapStreamReader): AdpStats {
        val adpStats = AdpStats()
        adpStats.header = stream.readAdpStatsHeader()
        adpStats.state = stream.readAdpStatsState()
        adpStats.uart = stream.readAdpStatsUart()
        adpStats.usb = stream.readAdpStatsUsb()
        adpStats.current = stream.readBytes(4) // 4 bytes
        adpStats.com = stream.readAdpStatsCom()
        // This is the same fixed 4-byte read as for current. A battery array of any other length
        // on encode would misalign the internal section that follows.
        adpStats.battery = stream.readBytes(4) // 4 bytes
        adpStats.intern = stream.readAdpStatsIntern()
        return adpStats
    }

    override fun decode(rawBodyData: ByteArray): AdpStats {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: AdpStats): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: AdpStatsConverter? = null
        fun instance() : AdpStatsConverter {
            if(_instance == null) {
                _instance = AdpStatsConverter()
            }
            return _instance!!
        }
    }
}
