/*
 * Wraps a GartaRiaClient, reached through a ServiceFactory, behind the IGartaRiaDevice interface,
 * and adds typed service calls, a cache of call results, login state, encryption setup and
 * large-packet upload. Properties such as appName and serialNumber read through getMeta, which
 * runs the matching service Call on first access and stores its body in the shared meta map.
 * commandsOneByOne and fillResponsesWithDecoder also write each successful decoded body into that
 * map. Auth state is held locally, changes are pushed to registered AuthStateListeners, and
 * disconnect attempts a logout first. Encryption needs a session key, fetched from the scram
 * service when none is set, before an AES converter is installed on the client.
 */
package com.gartaria.android.device.device.impl

import android.util.Log

import com.gartaria.android.communication.client.impl.GartaRiaClient
import com.gartaria.android.communication.client.impl.converter.AesCBC128Converter
import com.gartaria.android.communication.client.impl.model.TapRequest
import com.gartaria.android.communication.client.impl.model.from
import com.gartaria.android.communication.client.impl.model.fromString
import com.gartaria.android.communication.protocol.nfc.NFCProtocol
import com.gartaria.android.core.algo.apdu.APDUStatusCode
import com.gartaria.android.core.algo.crc.CRC
import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.core.util.KeoComCrypto
import com.gartaria.android.core.util.ListenerList
import com.gartaria.android.core.versionning.GartaRiaVersion
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.api.client.exceptions.CommandExecutionException
import com.gartaria.android.device.api.client.request.Command
import com.gartaria.android.device.api.client.response.Response
import com.gartaria.android.device.api.client.response.ResponseError
import com.gartaria.android.device.api.device.IGartaRiaDevice
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthStateListener
import com.gartaria.android.device.api.protocol.AbstractComProtocol
import com.gartaria.android.device.api.protocol.ComProtocol
import com.gartaria.android.device.api.protocol.ComProtocol.OnConnectionStatusChangeListener
import com.gartaria.android.device.api.protocol.ConnectionState
import com.gartaria.android.device.api.protocol.HostProtocol
import com.gartaria.android.device.api.protocol.exception.TimeOutException
import com.gartaria.android.device.device.api.TapConfigurator
import com.gartaria.android.device.device.api.service.builder.Call
import com.gartaria.android.device.device.api.service.builder.ServiceFactory
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ApiConstant
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.config.ResultCode
import com.gartaria.android.device.device.impl.converter.SinglePacketConverter
import com.gartaria.android.device.device.impl.model.MultiRequest
import com.gartaria.android.device.device.impl.model.MultiResponse
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.model.SinglePacketPart
import com.gartaria.android.device.device.impl.model.TapVersion
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketProgress
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketSplitter
import com.gartaria.android.device.device.impl.targetvariable.BundleManager
import com.gartaria.android.device.device.impl.targetvariable.VariableManager
import com.gartaria.android.device.device.impl.task.LoginAuthTask
import com.gartaria.android.device.device.impl.task.LogoutAuthTask

import io.reactivex.Observable

import java.lang.reflect.Method
import java.util.Arrays
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * GartaRiaDevice brings additional functionalities such as:
 * - <code>service</code> to use a list of well known services from TAP
 * - <code>targetVariables</code> and <code>targetBundles</code> to use TAP features such as Target Variable or Bundles
 *
 * An GartaRiaDevice can be built from a {@link ComProtocol} using <code>fromProtocol</code> method,
 * or from an {@link GartaRiaClient} using <code>fromClient</code> method.
 */
open class GartaRiaDevice protected constructor(serviceFactory: ServiceFactory, services: GartaRiaDeviceServices) : IGartaRiaDevice {
    @JvmField
    var service: GartaRiaDeviceServices
    /**
     * The client getter reads lwM2MClient from this factory on each access, so after
     * setServiceFactory every later call goes through the new factory's client.
     */
    private var mServiceFactory: ServiceFactory
    /**
     * Stays null until getAuthState or setAuthState runs; while it is null, disconnect skips the
     * logout attempt.
     */
    private var authState: AuthState? = null
    /**
     * Key handed to the AES converter; enableEncryption fetches it from the scram service only
     * when it is null, and reuses it afterwards.
     */
    var sessionKey: ByteArray? = null
    protected var authStateListeners: ListenerList<AuthStateListener> = ListenerList()
    /**
     * When true, commands batches all calls into one multi-request and sends them one by one only
     * if the device answers 501.
     */
    var useMultiRequest = true

    /**
     * Cache keyed by a call's methodName, plus the "tag" key; values may be null.
     */
    inner class Meta : HashMap<String, Any?>()

    private val meta = Meta()

    /**
     * Built on first access from whatever service.bundle is at that moment; a later setService
     * does not rebuild it.
     */
    val targetBundles: BundleManager by lazy {
        BundleManager(service.bundle)
    }
    /**
     * Like targetBundles, built once from service.variable on first access.
     */
    val targetVariables: VariableManager by lazy {
        VariableManager(service.variable)
    }

    /**
     * Kept in the meta map rather than a field; toString and the connect logs print "NO TAG" while
     * it is null.
     */
    var tag: String?
        get() = meta.get("tag") as String?
        set(v) {
            meta.put("tag", v)
        }
    /**
     * The first read runs the service call on the device and caches its body; later reads return
     * the cached value without contacting the device.
     */
    val appName: String
        get() = getMeta(service.gartaria.appName)

    /**
     * Cached after the first device read, like appName.
     */
    val serialNumber: String
        get() = getMeta(service.device.serialNumber)

    val appPath: String
        get() = getMeta(service.gartaria.appPath)

    /**
     * The setter overwrites the cached value under the call's methodName without contacting the
     * device, so later reads and isResourceAvailable use the given string.
     */
    var firmwareVersion: String
        get() = getMeta(service.device.firmwareVersion)
        set(value) {
            setMeta(service.device.firmwareVersion.methodName, value)
        }
    /**
     * Cached after the first device read; isConfigured depends on it.
     */
    val configVersion: TapVersion
        get() = getMeta(service.gartaria.configVersion)
    /**
     * Reports DISCONNECTED when the client has no protocol selected.
     */
    val connectionStatus : ConnectionState get() { return currentProtocol?.connectionStatus ?: ConnectionState.DISCONNECTED }
    override val isConnected: Boolean get() = client.isConnected

    val isEncryptionEnabled: Boolean
        get() = client.isEncryptionEnabled

    /**
     * Only protocols extending AbstractComProtocol can report this; any other protocol, or none,
     * gives false.
     */
    val isUnwantedDisconnection: Boolean
        get() = (currentProtocol as? AbstractComProtocol)?.isUnwantedDisconnection ?: false

    // A device is configured once its configuration version differs from 0.0
    val isConfigured: Boolean
        get() {
            // Reading the version may trigger a device call. A version of 1.0 has major 1, so the
            // result is true; 0.3 is true through its minor part.
            val version = configVersion
            return version.major != 0u || version.minor != 0u
        }

    /**
     * Stores any value under the key without a type check; getMeta casts it back.
     */
    fun <T> setMeta(metaId: String, body: T) {
        // A null body is stored as null.
        meta[metaId] = body
    }
    /**
     * Unchecked cast: a stored value of a different type fails only where the caller uses it, and
     * a missing key yields null.
     */
    private fun <T> getMeta(metaId: String): T {
        return meta[metaId] as T
    }

    /**
     * Checks containsKey rather than null, so a cached null body is returned without running the
     * call again.
     */
    fun <T> getMeta(call: Call<T>): T {
        return if (! meta.containsKey(call.methodName)) {
            setMeta(call)
        } else getMeta(call.methodName)
    }

    /**
     * Returns this so calls can be chained.
     */
    fun setService(service: GartaRiaDeviceServices): GartaRiaDevice{
        this.service = service
        return this
    }
    fun setServiceFactory(serviceFactory: ServiceFactory): GartaRiaDevice {
        mServiceFactory = serviceFactory
        return this
    }


    /**
     * Looks the service type up in the current service set.
     */
    override fun <ServiceType: Any> service(clazz: Class<ServiceType>): ServiceType {
        return service.get(clazz)
    }

    override val client: GartaRiaClient
        get() = this.mServiceFactory.lwM2MClient

    /**
     * Runs the call synchronously through get(); if get() throws, nothing is cached and the
     * exception reaches the caller.
     */
    fun <T> setMeta(call: Call<T>): T {
        val body = call.get()
        setMeta(call.methodName, body)
        return body
    }

    override val currentProtocol: ComProtocol?
        get() = client.comProtocol

    override fun getComProtocols(): Collection<ComProtocol> {
        return client.comProtocols
    }

    override fun useComProtocol(protocol: HostProtocol) {
        client.useComProtocol(protocol)
    }

    override fun connect() {
        Log.d(TAG, "connect() device " + (tag ?: "NO TAG"))
        client.connect()
    }

    /**
     * Logs out first, but only when a state exists and reports logged in; the client is
     * disconnected whatever the logout outcome.
     */
    override fun disconnect() {
        // logout
        authState?.run {
            if (isLoggedIn) {
                try {
                    // Blocks the calling thread for up to five seconds waiting for the logout
                    // task.
                    this@GartaRiaDevice.logout().execute().get(
                            5, TimeUnit.SECONDS
                    )
                } catch (t: Throwable) {
                    Log.w(TAG, "Cannot logout properly before disconnect")
                    // Any failure, timeout included, falls back to calling logout on the local
                    // AuthState before the client disconnects.
                    authState?.logout()
                }
            }
        }
        Log.d(TAG, "disconnect() device " + (tag ?: "NO TAG"))
        client.disconnect()
    }

    /**
     * Sends the card AID. Pairing counts as successful only if the whole response equals the
     * successful status bytes, and that response is returned.
     */
    override fun nfcPairing(): ByteArray {
        return try {
            val response = client.send(NFCProtocol.LWM2M_CARD_AID_BYTES)

            if (Arrays.equals(response, APDUStatusCode.SUCCESSFUL_BYTES)) response else {
                throw NfcPairingException.unsuccessfulTapResponse(response)
            }
        } catch (e: NfcPairingException) {
            throw e
        } catch (e: Exception) {
            throw NfcPairingException.unknownError(e)
        }
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        authStateListeners.add(listener)
    }

    /**
     * Returns a task bound to this device; disconnect shows the use: execute() and then wait on
     * its result.
     */
    override fun login(username: String, password: String): LoginAuthTask {
        return LoginAuthTask(this, username, password)
    }

    override fun logout(): LogoutAuthTask {
        return LogoutAuthTask(this)
    }

    /**
     * Hands this device to the configurator, which drives it through its public API.
     */
    fun configure(configurator: TapConfigurator<GartaRiaDevice>) {
        configurator.configure(this)
    }

    /**
     * appName and serialNumber are read through the cache, so printing a device whose values are
     * not cached yet sends service calls.
     */
    override fun toString(): String {
        val sb = StringBuilder("Device{")
        sb.append("tag= ").append(tag ?: "NO TAG")
        sb.append(", appName='").append(appName)
                .append('\'')
        sb.append(", serialNumber='").append(serialNumber)
                .append('\'')
        sb.append(", connection='").append(currentProtocol).append('\'')
        sb.append('}')
        return sb.toString()
    }

    /**
     * Steps run in order. Encryption is switched off before the scram initialize request so that
     * the key exchange travels unencrypted, then an AES converter is installed with the key, and
     * only then is encryption enabled. Passing false only disables it and keeps the key.
     */
    fun enableEncryption(enabled: Boolean) {
        // No session key yet: request one from the device
        if (enabled && sessionKey == null) {
            Log.w(TAG, "No session key defined. Using random com start")
            client.enableEncryption(false)
            // Blocks on the device answer; a body that is not a ByteArray fails the cast.
            sessionKey = service.scram.initialize().get() as ByteArray

        }
        if (enabled) {
            Log.d(TAG, "Session key defined, enabling encryption")
            val converter = AesCBC128Converter()
            converter.setKey(sessionKey)
            client.setEncryptionAlgo(converter)
        }
        client.enableEncryption(enabled)
    }
    /**
     * Same as enableEncryption.
     */
    fun encryption(enabled: Boolean) {
        enableEncryption(enabled)
    }

    /**
     * Null when the client has no encryption algorithm set.
     */
    val initializationVector: ByteArray?
        get() {
            val encryptionAlgo = client.encryptionAlgo
            return encryptionAlgo?.initializationVector
        }

    /**
     * Creates the anonymous, logged-out state on first use, so callers never receive null.
     */
    fun getAuthState(): AuthState {
        if (authState == null) {
            authState = AuthState("anonymous", AuthState.State.LOGGED_OUT)
        }
        return authState!!
    }

    fun setAuthState(authState: AuthState) {
        // With no state stored yet, the change is measured against the anonymous default, so a
        // first login notifies listeners.
        val isSame = getAuthState().equals(authState)
        // Stored before listeners are notified, so a listener reading getAuthState sees the new
        // state; a state equal to the previous one notifies nobody.
        this.authState = authState
        if (!isSame) {
            authStateListeners.notifyListeners(object : ListenerList.CallAdapter<AuthStateListener> {
                override fun adapt(listener: AuthStateListener) {
                    listener.onAuthStateChanged(authState)
                }
            })
        }
    }

    /**
     * Both arguments pass straight to the client; returns this for chaining.
     */
    fun addConnectionStateChangeListener(onConnectionStatusChangeListener: OnConnectionStatusChangeListener, noDuplicate: Boolean): GartaRiaDevice {
        client.addOnConnectionStatusChangeListener(onConnectionStatusChangeListener, noDuplicate)
        return this
    }

    /**
     * Mutates the packet before encoding: sendTime is filled only when 0, and dataSize and
     * packetLength are always recomputed from the current payload.
     */
    fun sendSinglePacket(packet: SinglePacket): Observable<SinglePacketProgress> {
        val encoder = SinglePacketConverter()
        if (packet.sendTime == 0u) {
            // toUInt keeps only the low 32 bits of the millisecond time.
            packet.sendTime = Date().time.toUInt()
        }

        // Part of the computation of the packet length depends on the payload
        packet.payload.dataSize = packet.payload.data.size.toUInt()
        // Compute total packet size (including padding)
        packet.outerHeader.packetLength =
                ByteArrayHelper.computePadSize((packet.payload.dataSize + 10u).toInt(), 4).toUInt() +
                packet.payload.dataSize + 26u
        return sendSinglePacket(encoder.encode(packet))
    }
    /**
     * Cold Observable: nothing is sent until subscription, and each subscriber runs the whole
     * upload again on its subscribing thread.
     */
    fun sendSinglePacket(packet: ByteArray): Observable<SinglePacketProgress> {
        return Observable.create { emitter ->
            try {
                // Packets bigger than 192 bytes are sent in parts
                if (packet.size > ApiConstant.SINGLE_PACKET_CHUNK_SIZE) {
                    // Each chunk is written in order. A progress event with done=false follows
                    // each write, and disposal is checked before every chunk, so cancelling stops
                    // before the next write.
                    val chunks = SinglePacketSplitter(ApiConstant.SINGLE_PACKET_CHUNK_SIZE).chunk(packet)
                    var packetIndex = 0
                    for (chunk: SinglePacketPart in chunks) {
                        if( emitter.isDisposed()) return@create
                        Log.d(TAG, "sendSinglePacket ${++packetIndex}/${chunks.size} $chunk")
                        service.singlePacket.writePartialSinglePacket(chunk).execute().successful()
                        emitter.onNext(SinglePacketProgress(packetIndex, chunks.size, false))
                        Log.d(TAG, "Packet ${packetIndex}/${chunks.size} SENT!")
                    }
                    if( emitter.isDisposed() ) return@create
                    // compute crc
                    val crc = CRC.fromBytes(packet)
                    try {
                        if( emitter.isDisposed() ) return@create
                        // A timeout here is swallowed below and the upload is still reported as
                        // finished; any other command failure goes to onError.
                        service.singlePacket.bspe(crc.toInt()).execute()
                    } catch (e: CommandExecutionException) {
                        if (e.cause is TimeOutException) {
                            // ignore time out
                            Log.i(TAG, "Ignore timeout exception exception", e)
                        } else
                            throw e
                    }
                    // The final event repeats the chunk count as the index and sets done=true.
                    emitter.onNext(SinglePacketProgress(chunks.size, chunks.size, true))
                } else {
                    // A packet within the chunk size goes out in a single write and reports 1 of
                    // 1, done.
                    service.singlePacket.writeSmallSinglePacket(packet).execute().successful()
                    emitter.onNext(SinglePacketProgress(1, 1, true))
                }
                emitter.onComplete()
            } catch (e: Throwable) {
                // Every failure, from any write or from the CRC step, ends the stream through
                // onError.
                emitter.onError(e)
            }
        }
    }

    /**
     * Any ResponseError other than 501 propagates. On 501 the same calls are re-sent individually,
     * so the device may receive the batch contents twice in total only if it partly ran the batch.
     */
    fun commands(vararg calls: Call<*>) : Response<List<Response<*>?>> {
        return if (useMultiRequest) {
            try {
                multiRequests(*calls)
            } catch (e: ResponseError) {
                if (e.response.codeRet() == ResultCode.GARTARIA_501_NOT_IMPLEMENTED) {
                    return commandsOneByOne(*calls)
                }
                else {
                    throw e
                }
            }
        } else {
            commandsOneByOne(*calls)
        }
    }

    /**
     * The outer response is always SUCCESS, even when individual calls failed; callers must check
     * each inner response.
     */
    private fun commandsOneByOne(vararg calls: Call<*>): Response<List<Response<*>?>> {
        val decodedResponses = ArrayList<Response<*>>()
        for (call : Call<*> in calls) {
            val response = client.send(call.request(), call.decoder() as BodyConverter<Any?>?)
            decodedResponses.add(response)
            // Each successful answer is decoded with its call's decoder and cached under the call's
            // method name, as a multi-request's are. The returned list holds every response in
            // call order.
            if (response.isSuccessful()) {
                setMeta(call.methodName, response.body())
            }
        }
        return Response.SUCCESS(decodedResponses)
    }

    private fun multiRequests(vararg calls: Call<*>): Response<List<Response<*>?>> {
        val multiRequest = MultiRequest()
        for (call : Call<*> in calls) {
            val protocolRequest : Command = call.request()
            // Each Command's path string and method become the TAP header for its item.
            val tapPath: TapRequest.Path = TapRequest.Path.fromString(protocolRequest.command)
            val tapMethod: TapRequest.MethodType = TapRequest.from(protocolRequest.method)
            val tapHeader: TapRequest.Header = TapRequest.Header(tapMethod, tapPath)
            // A request without data gets an empty body instead of null.
            var data = protocolRequest.data ?: ByteArray(0)
            val tapRequest: TapRequest = TapRequest(tapHeader, data)
            // Every item expects a SUCCESS result code. The leading 0 is passed the same way for
            // every item: the writer computes the length.
            val item: MultiRequest.RequestItem = MultiRequest.RequestItem(
                    0u,
                    tapRequest,
                    MultiRequest.ExpectedResultCode.SUCCESS.rawValue
            )
            multiRequest.requests.add(item)
        }
        // All calls travel in one round trip; the outer result code comes from this multi-request.
        val multiRequestResponse = service.gartaria.multiRequest(multiRequest).execute()
        val decodedResponses = fillResponsesWithDecoder(multiRequestResponse.body(), *calls)
        return Response.create(multiRequestResponse.codeRet(), decodedResponses)
    }

    /**
     * Pairs the nth response item with the nth call by position. index advances for every item, so
     * a failed item does not shift the pairing. Only successful items are decoded, cached and
     * added, so failed items are absent from the returned list.
     */
    private fun fillResponsesWithDecoder(
            multiResponse: MultiResponse,
            vararg calls: Call<*>): List<Response<*>?> {
        val ret = ArrayList<Response<*>>()
        var index = 0
        for (item: MultiResponse.ResponseItem in multiResponse.responses) {
            val decodedResponse = Response<Any?>(
                    item.response.codeRet.toByte(),
                    item.response.data
            )
            if (decodedResponse.isSuccessful()) {
                val call = calls[index]
                decodedResponse.setDecoder(call.decoder() as BodyConverter<Any?>?)
                setMeta(call.methodName, decodedResponse.body())
                ret.add(decodedResponse)
            }
            index++
        }
        return ret
    }

    /**
     * Costs one extra round trip to read the current group id first.
     */
    fun changePassword(newPassword: String): Response<Void> {
        val groupId = service.gartaria.getCurrentGroupId().execute().body()
        return changePassword(newPassword, groupId)
    }

    /**
     * The device's lock settings decide the form: with hashPassword set, a 16-byte session hash is
     * sent through changePasswordKey; otherwise the plain password goes through changePassword.
     */
    fun changePassword(newPassword: String, groupId: Int): Response<Void> {
        val lock = service.gartaria.getLock().execute().body()
        return if (lock.hashPassword) {
            val newHash = KeoComCrypto.GartaRia_Session_Password_Hash(newPassword)
            if (newHash.size != 16) {
                // A hash of any other length stops the change before anything is sent.
                throw InternalError("Password hash should be 16 bytes length. Found " + newHash.size)
            }
            service.group.changePasswordKey(groupId, newHash).execute()
        } else {
            service.group.changePassword(groupId, newPassword).execute()
        }
    }

    /**
     * Methods without a RequiredTapVersion annotation are always available. Otherwise the firmware
     * version, read from the cache or fetched, must be at least the annotation's min.
     */
    fun isResourceAvailable(call: Method): Boolean {
        val annotation = call.getAnnotation(RequiredTapVersion::class.java)
        if (annotation != null) {
            val minimumRequiredVersion = GartaRiaVersion.fromStringSafe(annotation.min)
            val currentVersion = GartaRiaVersion.fromStringSafe(firmwareVersion)
            return currentVersion.isGreaterOrEqual(minimumRequiredVersion)
        }
        return true
    }

    companion object {
        private const val TAG = "Device"
        @JvmStatic
        fun fromProtocol(protocol: ComProtocol): GartaRiaDevice {
            return fromClient(GartaRiaClient(protocol))
        }

        @JvmStatic
        fun fromClient(client: GartaRiaClient): GartaRiaDevice {
            val serviceFactory = createServiceFactory(client)
            val services = GartaRiaDeviceServices.create(serviceFactory)
            return GartaRiaDevice(serviceFactory, services)
        }

        /**
         * The factory gets the client together with every ConverterMapping entry.
         */
        private fun createServiceFactory(client: GartaRiaClient): ServiceFactory {
            return ServiceFactory.create(
                    client,
                    ConverterMapping.entries
            )
        }
    }

    /**
     * Both fields are declared without initializers, so this block assigns them from the
     * constructor arguments before any getter can use them.
     */
    init {
        mServiceFactory = serviceFactory
        service = services
    }
}
