package com.gartaria.android.communication.client.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.communication.client.impl.converter.EncryptedFrameConverter;
import com.gartaria.android.communication.client.impl.converter.RequestConverter;
import com.gartaria.android.communication.client.impl.converter.ResponseConverter;
import com.gartaria.android.device.api.client.EncryptionAlgo;
import com.gartaria.android.device.api.client.GartaRiaClientInterface;
import com.gartaria.android.device.api.client.converter.ResponseDecoder;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;
import com.gartaria.android.device.api.client.exceptions.CommandExecutionException;
import com.gartaria.android.device.api.client.exceptions.DeviceClientException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.request.converter.RequestEncoder;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ComProtocol.OnConnectionStatusChangeListener;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends commands to a device over the protocol in use, one of several kept by HostProtocol. A
 * command goes out as a TAP request wrapped in an APDU; with encryption enabled every frame is
 * wrapped in an encrypted frame both ways.
 */
public class GartaRiaClient implements GartaRiaClientInterface {

    /**
     * One protocol per HostProtocol type. Adding another of the same type replaces the earlier
     * entry, and the map keeps the HostProtocol declaration order.
     */
    private final Map<HostProtocol, ComProtocol> comProtocols = new EnumMap<>(HostProtocol.class);
    @NonNull
    private ComProtocol comProtocol;
    private final RequestEncoder requestEncoder = new RequestConverter();
    private final ResponseDecoder responseDecoder = new ResponseConverter();
    private final EncryptedFrameConverter encryptedFrameConverter = new EncryptedFrameConverter();
    private boolean encryptionEnabled = false;
    @Nullable
    private EncryptionAlgo encryptionAlgo;
    private final List<OnConnectionStatusChangeListener> connectionStatusListeners = new CopyOnWriteArrayList<>();

    /**
     * The first protocol is both registered and put in use, so comProtocol is never null from here
     * on.
     */
    public GartaRiaClient(@NonNull ComProtocol comProtocol) {
        addComProtocol(comProtocol);
        this.comProtocol = comProtocol;
    }

    public Response<?> send(Command command) throws DeviceClientException {
        return send(command, null);
    }

    /**
     * Any failure (link, timeout, bad APDU status) becomes a CommandExecutionException carrying
     * it as cause; a device result code is not checked here.
     */
    @SuppressWarnings("unchecked")
    public <T> Response<T> send(Command command, @Nullable BodyConverter<T> decoder) throws DeviceClientException {
        try {
            // The cast is unchecked: the body type depends on the converter set next, and that
            // converter may be null.
            Response<T> response = (Response<T>) responseDecoder.decode(send(requestEncoder.encode(command)));
            response.setDecoder(decoder);
            return response;
        } catch (Exception e) {
            throw new CommandExecutionException(command, e);
        }
    }

    @Override
    public byte[] send(byte[] data) throws Exception {
        // With encryption on, setEncryptionAlgo must have been called first, because the Kotlin
        // converter takes a non-null algorithm.
        if (!encryptionEnabled) {
            return comProtocol.send(data);
        }
        // The answer is decrypted with the same algorithm, and only the inner payload of its frame
        // is returned.
        byte[] encrypted = comProtocol.send(encryptedFrameConverter.encode(data, encryptionAlgo));
        return encryptedFrameConverter.decode(encrypted, encryptionAlgo);
    }

    @Override
    public boolean isConnected() {
        return comProtocol.isConnected();
    }

    @Override
    public ConnectionState getConnectionState() {
        return comProtocol.getConnectionStatus();
    }

    @Override
    public void connect() throws Exception {
        comProtocol.connect();
    }

    @Override
    public void disconnect() throws Exception {
        comProtocol.disconnect();
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    /**
     * Takes effect on the next send. The algorithm is not checked here.
     */
    public void enableEncryption(boolean enabled) {
        this.encryptionEnabled = enabled;
    }

    @Nullable
    public EncryptionAlgo getEncryptionAlgo() {
        return encryptionAlgo;
    }

    public void setEncryptionAlgo(@Nullable EncryptionAlgo encryptionAlgo) {
        this.encryptionAlgo = encryptionAlgo;
    }

    @NonNull
    public ComProtocol getComProtocol() {
        return comProtocol;
    }

    public Collection<ComProtocol> getComProtocols() {
        // This is a live view of the map, not a copy.
        return comProtocols.values();
    }

    /**
     * Sends the next commands through the protocol of that type; it must have been added first.
     */
    public void useComProtocol(HostProtocol type) {
        ComProtocol protocol = comProtocols.get(type);
        if (protocol == null) {
            throw new IllegalArgumentException("No " + type + " protocol in this client");
        }
        // Only the protocol in use changes. The former one keeps whatever connection state it had,
        // and its events are no longer forwarded.
        this.comProtocol = protocol;
    }

    /**
     * Creates the protocol and keeps it under its type (replacing one of the same type); the
     * protocol in use does not change. It connects once chosen with useComProtocol and connect.
     */
    public void addComProtocol(Context context, ProtocolFactory<?> protocolFactory) throws Exception {
        ComProtocol protocol = protocolFactory.create(context);
        addComProtocol(protocol);
    }

    /**
     * The listener hears the state changes of the protocol in use only.
     */
    public void addOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener, boolean noDuplicate) {
        // contains uses equals. Without noDuplicate the same listener can be added twice and is
        // then called twice per change.
        if (noDuplicate && connectionStatusListeners.contains(listener)) {
            return;
        }
        connectionStatusListeners.add(listener);
    }

    private void addComProtocol(final ComProtocol protocol) {
        comProtocols.put(protocol.getType(), protocol);
        // Each protocol gets one forwarding listener for its lifetime. It checks the current
        // comProtocol when an event fires, so switching needs no re-registration.
        protocol.addOnConnectionStatusChangeListener((newState, previousState) -> {
            if (protocol != comProtocol) {
                return;
            }
            for (OnConnectionStatusChangeListener listener : connectionStatusListeners) {
                listener.onConnectionStatusChange(newState, previousState);
            }
        });
    }
}
