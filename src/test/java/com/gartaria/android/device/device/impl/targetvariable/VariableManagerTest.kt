/*
 * Exercises the device's named target variables and VariableManager's generic memory variables
 * against a TapStandIn over local TCP. It covers round trips through write and read, decoding by
 * config or by converter, and the errors for a refused write and an unknown name.
 */
package com.gartaria.android.device.device.impl.targetvariable

import com.gartaria.android.communication.client.impl.converter.body.FloatConverter
import com.gartaria.android.communication.protocol.socket.SocketProtocol
import com.gartaria.android.device.api.client.response.DeviceResponseError
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.config.GenericVariable
import com.gartaria.android.device.device.impl.config.VariableConfig
import com.gartaria.android.device.device.impl.model.VariableFormat
import com.gartaria.stubs.TapStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** device.targetVariables and generic variables, through GartaRiaDevice and the Tap stand-in. */
@RunWith(RobolectricTestRunner::class)
class VariableManagerTest {

    private val tap = TapStandIn()
    private lateinit var device: GartaRiaDevice

    /**
     * Keeps the low 8 bits of each Int, so hex literals above 0x7F work: 0xAA becomes the byte
     * -86.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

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
    fun configuredVariableWrittenThenReadAndOneAddedById() {
        tap.putVariable(5, bytes(0, 0, 0, 1)).putVariable(6, bytes(0x3F, 0xC0, 0, 0))
        // ratio is added by id with a converter instead of a VariableConfig, and both routes must
        // decode.
        device.targetVariables.add("level", VariableConfig.INT(5)).add("ratio", 6, FloatConverter.instance())

        val level = device.targetVariables.get<Int>("level")
        level.write(-5)
        // Reading -5 back shows the INT config keeps the sign through the Tap's stored bytes.
        assertEquals(-5, level.read())
        assertEquals(1.5f, device.targetVariables.get<Float>("ratio").read())
    }

    @Test
    fun genericVariableReadsAndWritesTargetMemoryAtItsAddress() {
        // Layout: 0xAA 0xBB at 0x1FFE and 0x1FFF, 0x12 to 0x78 at 0x2000 to 0x2003, and 0xCC at
        // 0x2004, so a read that strays by a byte either way picks up a guard byte.
        tap.putMemory(0x1FFE, bytes(0xAA, 0xBB, 0x12, 0x34, 0x56, 0x78, 0xCC))
        // Two 16-bit values at 0x2000: four bytes.
        val config = GenericVariable(address = 0x2000u, dataType = VariableFormat._16_BITS, nb = 2u)
        val variable = VariableManager.createFromGeneric(config, device)

        assertArrayEquals(bytes(0x12, 0x34, 0x56, 0x78), variable.read())
        variable.write(bytes(1, 2, 3, 4))
        // The write lands on the same four bytes the read covers.
        assertArrayEquals(bytes(1, 2, 3, 4), variable.read())
    }

    @Test
    fun aWriteTheTapRefusesFails() {
        device.targetVariables.add("level", VariableConfig.INT(5)) // not on the Tap: 404
        assertThrows(DeviceResponseError::class.java) { device.targetVariables.get<Int>("level").write(1) }
    }

    @Test
    fun unknownNameIsRefused() {
        device.targetVariables.add("level", VariableConfig.INT(5))
        // The misspelled name fails in get() itself, with some java.lang.Error subtype.
        assertThrows(Error::class.java) { device.targetVariables.get<Int>("levle") }
    }
}
