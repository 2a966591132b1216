/*
 * Contract for a device reached through a GartaRiaClient: connection control, service lookup by
 * class, choice among its com protocols, NFC pairing, and login and logout handed back as tasks.
 */
package com.gartaria.android.device.api.device

import com.gartaria.android.communication.client.impl.GartaRiaClient
import com.gartaria.android.device.api.device.auth.AbstractLoginAuthTask
import com.gartaria.android.device.api.device.auth.AbstractLogoutAuthTask
import com.gartaria.android.device.api.protocol.ComProtocol
import com.gartaria.android.device.api.protocol.HostProtocol

/**
 * A device reached through a client: connection, services and authentication.
 */
interface IGartaRiaDevice {
    val client: GartaRiaClient

    val isConnected: Boolean

    val currentProtocol: ComProtocol?

    fun <ServiceType : Any> service(clazz: Class<ServiceType>): ServiceType

    fun getComProtocols(): Collection<ComProtocol>

    fun useComProtocol(protocol: HostProtocol)

    fun connect()

    fun disconnect()

    fun nfcPairing(): ByteArray

    /**
     * The outcome comes through the returned AsyncTask, whose result type is the new auth state.
     */
    fun login(username: String, password: String): AbstractLoginAuthTask

    fun logout(): AbstractLogoutAuthTask
}
