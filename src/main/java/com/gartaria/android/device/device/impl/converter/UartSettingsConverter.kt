/*
 * Packs UartSettings into a fixed bit layout and unpacks it in the same order. The layout is a
 * byte for slv, three skipped bits and the ofs flag. Then come a 20-bit baud rate and four skipped
 * bits. Six enum codes of 4, 2, 4, 2, 4 and 4 bits follow, and a byte for timeout ends it. decode
 * must use exactly the widths and order that encode uses, or every later field shifts.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.UartSettings
import java.io.IOException

open class UartSettingsConverter : StreamConverter<UartSettings>, BodyConverter<UartSettings> {
    override fun encode(model: UartSettings, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.slv)
        // Padding is passed over by moving the stream position, and decode skips the same three
        // bits to stay aligned with ofs.
        stream.forwardBits(3)
        stream.writeBoolean(model.ofs)
        // Twenty bits hold at most 1048575, so a larger baud rate cannot fit this field.
        stream.writeBitsInt(model.baudRate.toUInt(), 20)
        stream.forwardBits(4)
        // These enum fields must be set before encoding; an unset one throws here.
        stream.writeBitsInt(model.physicalPort.rawValue, 4)
        stream.writeBitsInt(model.stopBit.rawValue, 2)
        stream.writeBitsInt(model.bitParity.rawValue, 4)
        stream.writeBitsInt(model.dataBitsLength.rawValue, 2)
        stream.writeBitsInt(model.handshakeDelimiter.rawValue, 4)
        stream.writeBitsInt(model.handshakeValue.rawValue, 4)
        stream.writeU1(model.timeout)
        return stream
    }

    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): UartSettings {
        // The result starts as a default UartSettings, and each field is overwritten in wire
        // order.
        val model = UartSettings()
        model.slv = stream.readU1()
        stream.forwardBits(3)
        model.ofs = stream.readBoolean()
        val tempBaudRate: Int = stream.readBitsInt(20)
        // readBitsInt returns the 20-bit value as an Int, so it is stored without the UInt
        // conversion that encode applies.
        model.baudRate = tempBaudRate
        stream.forwardBits(4)
        val tempPhysicalPort: Int = stream.readBitsInt(4)
        // Each enum code is converted to UInt before its from() lookup. Its bit width limits it to
        // 0–15 for 4-bit fields and 0–3 for 2-bit fields.
        model.physicalPort = UartSettings.PhysicalPort.from(tempPhysicalPort.toUInt())
        val tempStopBit: Int = stream.readBitsInt(2)
        model.stopBit = UartSettings.StopBit.from(tempStopBit.toUInt())
        val tempBitParity: Int = stream.readBitsInt(4)
        model.bitParity = UartSettings.BitParity.from(tempBitParity.toUInt())
        val tempDataBitsLength: Int = stream.readBitsInt(2)
        model.dataBitsLength = UartSettings.DataBitsLength.from(tempDataBitsLength.toUInt())
        val tempHandshakeDelimiter: Int = stream.readBitsInt(4)
        model.handshakeDelimiter = UartSettings.HandshakeDelimiter.from(tempHandshakeDelimiter.toUInt())
        val tempHandshakeValue: Int = stream.readBitsInt(4)
        model.handshakeValue = UartSettings.Handshake.from(tempHandshakeValue.toUInt())
        model.timeout = stream.readU1()
        return model
    }

    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): UartSettings =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: UartSettings): ByteArray =
        encode(model, TapStreamWriter()).toBytes()

    companion object {
        // This public var caches the shared converter, so assigning it changes what instance()
        // returns from then on.
        var _instance: UartSettingsConverter? = null

        fun instance(): UartSettingsConverter {
            if (_instance == null) {
                _instance = UartSettingsConverter()
            }
            return _instance!!
        }
    }
}
