/*
 * Sends single packets through GartaRiaDevice to a TapStandIn over TCP and collects every progress
 * event as a list. A 192-byte array must go in one part. A built SinglePacket of 428 bytes must go
 * in three parts, with the received bytes decoding back to the same header fields and data.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.communication.protocol.socket.SocketProtocol
import com.gartaria.android.device.device.impl.converter.SinglePacketConverter
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketProgress
import com.gartaria.stubs.TapStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** GartaRiaDevice.sendSinglePacket to the Tap stand-in over TCP, with its progress events. */
@RunWith(RobolectricTestRunner::class)
class GartaRiaDeviceSinglePacketTest {

    private val tap = TapStandIn()
    private lateinit var device: GartaRiaDevice

    @Before
    fun setUp() {
        device = GartaRiaDevice.fromProtocol(SocketProtocol("127.0.0.1", tap.startTcp()))
        device.connect()
    }

    @After
    fun tearDown() {
        device.disconnect()
        tap.stop()
    }

    @Test
    fun aSmallPacketGoesInOneWrite() {
        // 192 bytes fill exactly one part, so there is one progress event: 1 of 1, with the last
        // argument true.
        val packet = ByteArray(192) { it.toByte() }

        val progress = device.sendSinglePacket(packet).toList().blockingGet()

        assertEquals(listOf(SinglePacketProgress(1, 1, true)), progress)
        assertArrayEquals(packet, tap.singlePacket())
    }

    @Test
    fun aLargePacketGoesInPartsClosedByItsCrc() {
        // it * 3 is cut to a byte, so values above 127 wrap around; for example, 43 * 3 = 129
        // becomes -127.
        val payload = SinglePacket.Payload(logTime = 7u, data = ByteArray(401) { (it * 3).toByte() })
        val packet = SinglePacket(123u, SinglePacket.OuterHeader(packetId = 5u, messageType = SinglePacket.PacketType.DATA_LOG), payload)

        val progress = device.sendSinglePacket(packet).toList().blockingGet()

        // 4 + 12 + 4 + 2 + 401 + 1 padding + 4 = 428 bytes: parts of 192, 192 and 44 (48 padded)
        assertEquals(listOf(SinglePacketProgress(1, 3, false), SinglePacketProgress(2, 3, false),
                SinglePacketProgress(3, 3, false), SinglePacketProgress(3, 3, true)), progress)
        val received = tap.singlePacket()
        assertEquals(428, received.size)
        // Decoding what the tap received checks the length field of 428, the data size of 401, the
        // data itself and the send time of 123.
        val decoded = SinglePacketConverter().decode(received)
        assertEquals(428u, decoded.outerHeader.packetLength)
        assertEquals(401u, decoded.payload.dataSize)
        assertArrayEquals(payload.data, decoded.payload.data)
        assertEquals(123u, decoded.sendTime)
    }
}
