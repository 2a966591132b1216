/*
 * Builds a GartaRiaDevice from an NFC intent and publishes each step as an Event on a
 * BehaviorSubject. create reads the tag, connects through NFCProtocolFactory or a factory from
 * initialProtocolFactoryBuilder, and optionally pairs and enables encryption. If the tag
 * advertises another host protocol, it builds a Bluetooth, BLE or WiFi protocol factory, adds it
 * to the device's client and, depending on the flags, switches to it or falls back to NFC. The
 * device may then be registered with the default DeviceManager; the WiFi check resolves an address
 * with InetAddress, which Android rejects on the main thread, so create is run off it, as
 * AsyncDeviceFactoryTask does.
 */
package com.gartaria.android.device.device.impl.factory;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.nfc.Tag;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.gartaria.android.communication.protocol.ble.BLEProtocolFactory;
import com.gartaria.android.communication.protocol.bluetooth.BTProtocolFactory;
import com.gartaria.android.communication.protocol.nfc.NFCIntentParser;
import com.gartaria.android.communication.protocol.nfc.NFCProtocolFactory;
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocol;
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocolFactory;
import com.gartaria.android.core.function.FunctionCompat;
import com.gartaria.android.device.api.device.factory.DeviceFactory;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.api.rx.GetEventStream;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.DeviceManager;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.subjects.BehaviorSubject;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NFCIntentDeviceFactory implements DeviceFactory, GetEventStream<Object, NFCIntentDeviceFactory.EventType> {

    private static final String TAG = "NFCIntentDeviceFactory";
    private final Intent intent;
    /**
     * BehaviorSubject replays the latest event to each new subscriber, so a late subscriber sees
     * the current step before any later ones.
     */
    private final BehaviorSubject<Event<Object, EventType>> eventStream$;
    /**
     * When true, create disconnects and throws CannotSwitchProtocolException if the alternative
     * factory cannot be built or added, and otherwise switches the device to it; when false the
     * device stays on NFC with the alternative only registered.
     */
    public boolean switchToAlternativeProtocol;
    private boolean nfcPairing;
    private boolean enableEncryption;


    /**
     * Reset at the start of each create and then set to the factory added to the client, so after
     * a run it is null when no alternative was advertised, the protocol has no factory, or
     * building the factory threw.
     */
    @Nullable
    private ProtocolFactory alternativeProtocolFactory;

    /**
     * Switch NFC protocol on error
     *
     * By default false (we consider errors such as BT permission is not enable, the device is unreachable due too UDP forbidden ...)
     * In this case, we throw CannotSwitchProtocolException. User can catch this exception and then
     * if issue has been solved, he can throw a retry of changing protocol
     */
    private boolean switchBackToNFCProtocolOnError = false;

    /**
     * If true the device will be added to device manager
     */
    private boolean addToDeviceManager;

    /**
     * Create a device factory based on the intent
     * @param switchToAlternativeProtocol if true after nfc it will switch to alternative protocol like wifi or ble if available on gartaria.
     */
    public NFCIntentDeviceFactory(Intent intent, boolean switchToAlternativeProtocol, boolean isNfcPairing, boolean isEncrypted, boolean addToDeviceManager){
        this.intent = intent;
        this.switchToAlternativeProtocol = switchToAlternativeProtocol;

        eventStream$ = BehaviorSubject.create();
        nfcPairing = isNfcPairing;
        this.enableEncryption = isEncrypted;
        this.addToDeviceManager = addToDeviceManager;
    }

    public boolean isAddToDeviceManager() {
        return addToDeviceManager;
    }

    public void setAddToDeviceManager(boolean addToDeviceManager) {
        this.addToDeviceManager = addToDeviceManager;
    }

    public boolean isNfcPairing() {
        return nfcPairing;
    }

    public void setNfcPairing(boolean nfcPairing) {
        this.nfcPairing = nfcPairing;
    }

    public boolean isSwitchToAlternativeProtocol() {
        return switchToAlternativeProtocol;
    }

    public void setSwitchToAlternativeProtocol(boolean switchToAlternativeProtocol) {
        this.switchToAlternativeProtocol = switchToAlternativeProtocol;
    }

    public boolean isSwitchBackToNFCProtocolOnError() {
        return switchBackToNFCProtocolOnError;
    }

    public void setSwitchBackToNFCProtocolOnError(boolean switchBackToNFCProtocolOnError) {
        this.switchBackToNFCProtocolOnError = switchBackToNFCProtocolOnError;
    }

    public boolean isEnableEncryption() {
        return enableEncryption;
    }

    public void setEnableEncryption(boolean enableEncryption) {
        this.enableEncryption = enableEncryption;
    }

    @Nullable
    public ProtocolFactory getAlternativeProtocolFactory() {
        return alternativeProtocolFactory;
    }

    public enum EventType {
        READ_NFC_TAG,
        START_NFC_CONNECTION, NFC_CONNECTION_SUCCESSFUL, NFC_PAIRING_SUCCESSFUL,
        START_SWITCH_TO_PREFERED_PROTOCOl, SWITCH_TO_PREFERED_PROTOCOL_SUCCESS, SWITCH_TO_PREFERED_PROTOCOL_ERROR,
        DEVICE_CREATED, ENCRYPTION_ENABLED, ENABLING_ENCRYPTION
    }

    /**
     * When set, it receives the tag and supplies the factory for the first connection in place of
     * NFCProtocolFactory.
     */
    @Nullable
    public FunctionCompat<Tag, ProtocolFactory<?>> initialProtocolFactoryBuilder;

    @Override
    public GartaRiaDevice create(Context context) throws Exception, CannotSwitchProtocolException {
        // Cleared first so getAlternativeProtocolFactory never reports a factory left over from a
        // previous create call.
        alternativeProtocolFactory = null;
        NFCIntentParser parser = getIntentParser();

        GartaRiaDevice device = initDeviceFromNFC(context, parser);

        // Null when the tag advertises no other protocol; the device is then returned on its NFC
        // connection.
        HostProtocol availableProtocol = parser.getAvailableProtocol();
        if(availableProtocol != null){
            /*
                On gartaria our taps support same communication device as ios and android. So if for instance gartaria support wifi and
                hostdevice support wifi we need to configure the wifi protocol on the device and add this new protocol
                to the client. This alternative protocol will be used to run commands on device.
            */

            try {
                alternativeProtocolFactory = getAlternativeProtocolFactory(parser, device, availableProtocol);
                if(alternativeProtocolFactory != null) {
                    // Registers the alternative with the client without switching to it; the
                    // switch happens only in doSwitchToAlternativeProtocol.
                    device.getClient().addComProtocol(context, alternativeProtocolFactory);
                }
            } catch(Exception e) {
                Log.w(TAG, e.getMessage(), e);

                if(switchToAlternativeProtocol) {
                    // The caller gets no device, so its NFC connection is closed here.
                    device.disconnect();
                    throw new CannotSwitchProtocolException(availableProtocol, e);
                }
            }

            // With no factory for that protocol the device stays on NFC.
            if(switchToAlternativeProtocol && alternativeProtocolFactory != null) {
                doSwitchToAlternativeProtocol(device, alternativeProtocolFactory);
            }
        }

        // Registration happens after any switch, so the manager gets the device on whichever
        // protocol it ended up using.
        if(addToDeviceManager) {
            DeviceManager.getDefaultInstance().create(device);
        }

        // Emitted only on success; any exception before this point leaves DEVICE_CREATED unsent.
        eventStream$.onNext(new Event(EventType.DEVICE_CREATED, device));

        return device;
    }


    /**
     * Init device from NFC
     */
    private GartaRiaDevice initDeviceFromNFC(Context context, NFCIntentParser parser) throws Exception {
        // The device is built from the initial protocol before START_NFC_CONNECTION is emitted;
        // failures in connect, pairing or encryption propagate to create's caller with no event
        // for the failure.
        GartaRiaDevice device = GartaRiaDevice.fromProtocol(getInitialProtocolFactory(parser.getTag()).create(context));
        eventStream$.onNext(new Event(EventType.START_NFC_CONNECTION));
        device.connect();
        eventStream$.onNext(new Event(EventType.NFC_CONNECTION_SUCCESSFUL));

        // Pairing and encryption run on the connection opened above, and encryption follows
        // pairing when both flags are set.
        if(nfcPairing) {
            device.nfcPairing();
            eventStream$.onNext(new Event(EventType.NFC_PAIRING_SUCCESSFUL));
        }

        if(enableEncryption) {
            eventStream$.onNext(new Event(EventType.ENABLING_ENCRYPTION));
            device.encryption(true);
            eventStream$.onNext(new Event(EventType.ENCRYPTION_ENABLED));
        }
        return device;
    }

    @NonNull
    private NFCIntentParser getIntentParser() {
        NFCIntentParser parser = new NFCIntentParser(this.intent);
        // A missing tag is rejected before any event or connection, so subscribers see nothing for
        // such an intent.
        if(parser.getTag() == null) {
            Log.wtf(TAG, "Intent has a nfc tag null. Intent = " + this.intent);
            throw new IllegalArgumentException("NFC tag is null. Retry nfc tap ?");
        }
        eventStream$.onNext(new Event(EventType.READ_NFC_TAG));
        return parser;
    }

    /**
     * Try to switch to alternative protocol
     */
    private void doSwitchToAlternativeProtocol(@NonNull GartaRiaDevice device, @NonNull ProtocolFactory protocolFactory) throws Exception {
        // WiFi validation sits outside the try, so an invalid or missing IP throws
        // CannotSwitchProtocolException whatever switchBackToNFCProtocolOnError says.
        if(protocolFactory instanceof WIFIProtocolFactory) {
            validateWifiProtocolFactory((WIFIProtocolFactory)protocolFactory);
        }
        try {
            changeProtocol(device, protocolFactory.getType());
            eventStream$.onNext(new Event(EventType.SWITCH_TO_PREFERED_PROTOCOL_SUCCESS, protocolFactory.getType()));
        } catch (Exception e) {
            if(!switchBackToNFCProtocolOnError) {
                throw new CannotSwitchProtocolException(protocolFactory, e);
            } else {
                eventStream$.onNext(new Event(EventType.SWITCH_TO_PREFERED_PROTOCOL_ERROR, e));

                // If it is not possible to reach the device using alternative protocols, connect using NFC
                Log.e(TAG, "Cancel changing protocol due to error: " + e.getMessage());
                // The fallback re-selects NFC and reconnects; if this reconnect fails, its
                // exception propagates from create instead of CannotSwitchProtocolException.
                device.useComProtocol(HostProtocol.NFC);
                device.connect();
            }
        }
    }
    private void validateWifiProtocolFactory(WIFIProtocolFactory protocolFactory) throws CannotSwitchProtocolException {
// Lets verify if hostname is valid
        String ip = protocolFactory.getDeviceIp();
        // Rejects a null or empty address before resolving, e.g. a device whose WiFi hostname read
        // back as an empty string.
        if(ip == null || ip.isEmpty()) {
            throw new CannotSwitchProtocolException(protocolFactory.getType(),
                    new InvalidWifiConfigurationException("This tap does not have an IP. It's probably due to an invalid configuration wifi configuration."));
        }
        try {
            // A numeric address is only parsed, while a host name triggers a DNS lookup, which
            // Android forbids on the main thread and reports as NetworkOnMainThreadException.
            InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            Log.e(TAG, "Hostname read on device is not valid");
            InvalidWifiConfigurationException invalidWifiException = new InvalidWifiConfigurationException("Tap device has not a valid IP \"" + ip + "\"");
            throw new CannotSwitchProtocolException(protocolFactory.getType(), invalidWifiException);
        } catch (NetworkOnMainThreadException e) {
            Log.e(TAG, "Cannot read hostname on main thread", e);
            // Wrapped in a plain Exception, so the cause of the thrown exception is that wrapper
            // and the NetworkOnMainThreadException sits one level deeper.
            throw new CannotSwitchProtocolException(protocolFactory.getType(), new Exception(e));
        }
    }

    /**
     * Return protocol factory to use during the NFC connection.
     */
    @NonNull
    private ProtocolFactory getInitialProtocolFactory(Tag tag) {
        if(initialProtocolFactoryBuilder != null) {
            return initialProtocolFactoryBuilder.apply(tag);
        }
        return new NFCProtocolFactory(tag);
    }

    @Nullable
    private ProtocolFactory getAlternativeProtocolFactory(NFCIntentParser parser, GartaRiaDevice device, HostProtocol availableProtocol) throws Exception {
        // NFC and any other protocol fall to the default and yield null, leaving the device on
        // NFC.
        switch (availableProtocol) {
            case BLUETOOTH:
            case BLE:
                String macAddress = parser.getMacAddress();
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // A missing or disabled adapter only logs a warning; the factory is still built
                // with the MAC address from the tag.
                if(adapter == null || !adapter.isEnabled()) {
                    Log.w(TAG, "Found bluetooth capability on the gartaria device but bluetooth is not enable on the smartphone");
                }
                if(availableProtocol == HostProtocol.BLUETOOTH) {
                    return new BTProtocolFactory(macAddress);
                } else {
                    return new BLEProtocolFactory(macAddress);
                }
            case WIFI:
                Log.d(TAG, "Trying to add wifi connection mode");
                // Find wifi ssid etc ..
                String ssid = parser.getSSID();
                // Both values are read through the device after the NFC connection made in
                // initDeviceFromNFC; the key is passed as the WPA password, and the hostname
                // becomes the device IP that validateWifiProtocolFactory checks later.
                String wifiPassword = device.service.gartaria.getWepKey().get();
                String ipAddressDevice = device.service.gartaria.getWifiHostname().get();
                // get password etc
                WifiConfiguration configuration = WIFIProtocol.createConfiguration(ssid, "WPA", wifiPassword);
                return new WIFIProtocolFactory(configuration, ipAddressDevice);
            default:
                return null;

        }
    }


    /**
     * Emits START_SWITCH_TO_PREFERED_PROTOCOl before selecting and connecting, so subscribers see
     * the start even when connect throws.
     */
    private void changeProtocol(GartaRiaDevice device, HostProtocol type) throws Exception {
        Log.i(TAG, "tryChangingProtocol to " + type);

        eventStream$.onNext(new Event(EventType.START_SWITCH_TO_PREFERED_PROTOCOl, type));
        device.useComProtocol(type);
        device.connect();
    }

    @Override
    public Observable<Event<Object, EventType>> getEventStreams() {
        return eventStream$;
    }


    /**
     * In this class it is only created as the cause of a CannotSwitchProtocolException, never
     * thrown on its own.
     */
    public class InvalidWifiConfigurationException extends Exception {
        public InvalidWifiConfigurationException(String message) {
            super(message);
        }
    }

    /**
     * An inner (non-static) class, so each instance holds a reference to the factory that created
     * it, and outside code names it as NFCIntentDeviceFactory.CannotSwitchProtocolException.
     */
    public class CannotSwitchProtocolException extends Exception {

        /**
         * The protocol whose setup failed, exposed by getProtocolType.
         */
        private final HostProtocol type;

        public CannotSwitchProtocolException(ProtocolFactory alternativeProtocol, Exception e) {
            this(alternativeProtocol.getType(), e);
        }

        public CannotSwitchProtocolException(HostProtocol type, Exception e) {
            // The message is copied from the cause, so it is null when the cause has no message.
            super(e.getMessage(), e);
            this.type = type;
        }

        public HostProtocol getProtocolType() {
            return type;
        }
    }
}
