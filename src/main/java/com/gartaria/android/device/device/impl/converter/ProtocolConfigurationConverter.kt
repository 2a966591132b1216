/*
 * Packs a ProtocolConfiguration into a bit-level binary layout and unpacks it again. UART settings
 * are stored as small bit fields, and USB settings are handled by the frame-package read and write
 * extension helpers. encode and decode walk the same fields in the same order, with the same bit
 * widths and skips, so any change to one must be mirrored in the other. The ByteArray overloads
 * wrap these stream methods, and instance() supplies a shared converter.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.frame.readProtocolConfigurationUsbSettings
import com.gartaria.android.device.device.impl.frame.writeProtocolConfigurationUsbSettings
import com.gartaria.android.device.device.impl.model.ProtocolConfiguration
import com.gartaria.android.device.device.impl.model.UartSettings

/**
 * Converter for [ProtocolConfiguration]
 */
class ProtocolConfigurationConverter :
    StreamConverter<ProtocolConfiguration>,
    BodyConverter<ProtocolConfiguration> {
    override fun encode(model: ProtocolConfiguration, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.slv)
        // Three bits between slv and ofs are skipped rather than taken from the model. If each
        // boolean takes one bit, the fields from here through physicalPort total 3+1+20+1+1+1+1+4
        // = 32 bits, which is four whole bytes.
        stream.forwardBits(3)
        stream.writeBoolean(model.ofs)
        // baudRate gets 20 bits, so values up to 1,048,575 fit; 115200, for example, needs 17
        // bits.
        stream.writeBitsInt(model.baudRate.toUInt(), 20)
        stream.writeBoolean(model.identification)
        stream.forwardBits(1)
        stream.writeBoolean(model.ledStatus)
        stream.forwardBits(1)
        // Reading an unset UART enum field throws, so all of them must be filled
        // before encoding.
        stream.writeBitsInt(model.physicalPort.rawValue, 4)
        // stopBit (2 bits), bitParity (4) and dataBitsLength (2) fill one 8-bit group, and the two
        // handshake fields (4 + 4) fill the next, before timeout follows as a whole byte.
        stream.writeBitsInt(model.stopBit.rawValue, 2)
        stream.writeBitsInt(model.bitParity.rawValue, 4)
        stream.writeBitsInt(model.dataBitsLength.rawValue, 2)
        stream.writeBitsInt(model.handshakeDelimiter.rawValue, 4)
        stream.writeBitsInt(model.handshakeValue.rawValue, 4)
        stream.writeU1(model.timeout)
        stream.writeProtocolConfigurationUsbSettings(model.usbSettings)
        return stream
    }

    override fun decode(stream: TapStreamReader): ProtocolConfiguration {
        val protocolConfiguration = ProtocolConfiguration()
        protocolConfiguration.slv = stream.readU1()
        stream.forwardBits(3)
        protocolConfiguration.ofs = stream.readBoolean()
        protocolConfiguration.baudRate = stream.readBitsInt(20)
        protocolConfiguration.identification = stream.readBoolean()
        stream.forwardBits(1)
        protocolConfiguration.ledStatus = stream.readBoolean()
        stream.forwardBits(1)
        protocolConfiguration.physicalPort = UartSettings.PhysicalPort.from(stream.readBitsInt(4).toUInt())
        protocolConfiguration.stopBit = UartSettings.StopBit.from(stream.readBitsInt(2).toUInt())
        protocolConfiguration.bitParity = UartSettings.BitParity.from(stream.readBitsInt(4).toUInt())
        protocolConfiguration.dataBitsLength = UartSettings.DataBitsLength.from(stream.readBitsInt(2).toUInt())
        protocolConfiguration.handshakeDelimiter = UartSettings.HandshakeDelimiter.from(stream.readBitsInt(4).toUInt())
        protocolConfiguration.handshakeValue = UartSettings.Handshake.from(stream.readBitsInt(4).toUInt())
        protocolConfiguration.timeout = stream.readU1()
        // USB settings come last and are parsed by the shared extension helper, so whatever it
        // consumes starts directly after the timeout byte.
        protocolConfiguration.usbSettings = stream.readProtocolConfigurationUsbSettings()
        return protocolConfiguration
    }

    override fun decode(rawBodyData: ByteArray): ProtocolConfiguration {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: ProtocolConfiguration): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: ProtocolConfigurationConverter? =
            null

        fun instance(): ProtocolConfigurationConverter {
            if (_instance == null) {
                _instance =
                    ProtocolConfigurationConverter()
            }
            return _instance!!
        }
    }
}
