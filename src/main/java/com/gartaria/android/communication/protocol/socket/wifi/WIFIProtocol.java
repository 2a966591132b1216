package com.gartaria.android.communication.protocol.socket.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.AdapterNotAvailableException;
import com.gartaria.android.device.api.protocol.exception.ConnectionException;
import com.gartaria.android.device.api.protocol.exception.TimeOutException;

import java.io.IOException;

/**
 * TCP link to the Tap over its own Wi-Fi network: connect first joins that network, then opens
 * the TCP connection.
 */
public class WIFIProtocol extends SocketProtocol {

    /**
     * TCP port of the Tap on its Wi-Fi network. The port is not given in this library: 5683 (the
     * LwM2M / CoAP port) is a stand-in and must match the Tap's.
     */
    public static final int TAP_TCP_PORT = 5683;

    /**
     * Interval between checks of the current network while waiting to join.
     */
    private static final long WIFI_POLL_DELAY_MILLISECONDS = 100;

    @NonNull
    private final Context context;

    @NonNull
    private final WifiConfiguration configuration;

    public WIFIProtocol(@NonNull Context context, @NonNull WifiConfiguration configuration, @NonNull String ip) {
        super(ip, TAP_TCP_PORT);
        // The application context is kept, so the protocol does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
    }

    /**
     * @param security "WEP", "WPA" (WPA/WPA2 personal), anything else with no key for an open
     *                 network
     */
    @NonNull
    public static WifiConfiguration createConfiguration(String ssid, String security, @Nullable String key) {
        WifiConfiguration configuration = new WifiConfiguration();
        // WifiConfiguration wants text SSIDs and keys in double quotes. For example, Tap becomes
        // "\"Tap\"".
        configuration.SSID = "\"" + ssid + "\"";
        if ("WEP".equalsIgnoreCase(security)) {
            // The WEP key goes in slot 0 as quoted text, with key management NONE as WEP requires.
            configuration.wepKeys[0] = "\"" + key + "\"";
            configuration.wepTxKeyIndex = 0;
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (key == null || key.isEmpty()) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // Any non-WEP security with a key gets WPA-PSK, not only "WPA".
            configuration.preSharedKey = "\"" + key + "\"";
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return configuration;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void _connect() throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            throw new AdapterNotAvailableException("Wi-Fi is not available on this device");
        }
        // Already on the Tap's network: no network is added and the wait is skipped.
        if (!isOnTapNetwork(wifiManager)) {
            int networkId = wifiManager.addNetwork(configuration);
            // addNetwork gives -1 when the configuration is refused.
            if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
                throw new ConnectionException(new IOException("Cannot join the Wi-Fi network " + getSSID()));
            }
            // This wait and the TCP connect in super._connect() each get connectionTimeoutMillis,
            // so together they can take up to twice that.
            long deadline = System.currentTimeMillis() + protocolConfiguration.connectionTimeoutMillis;
            while (!isOnTapNetwork(wifiManager)) {
                if (System.currentTimeMillis() > deadline) {
                    throw new TimeOutException(protocolConfiguration.connectionTimeoutMillis);
                }
                Thread.sleep(WIFI_POLL_DELAY_MILLISECONDS);
            }
        }
        // The TCP connection is opened only once the device is on the Tap's network.
        super._connect();
    }

    private boolean isOnTapNetwork(@NonNull WifiManager wifiManager) {
        // WifiInfo gives the SSID in quotes, as the configuration holds it.
        WifiInfo info = wifiManager.getConnectionInfo();
        // An exact, case-sensitive match of the quoted forms.
        return info != null && configuration.SSID.equals(info.getSSID());
    }

    /**
     * The SSID of the Tap's network, without the quotes of the configuration.
     */
    public String getSSID() {
        String ssid = configuration.SSID;
        // length >= 2 keeps a lone quote, which both starts and ends with a quote, from reaching
        // substring(1, 0).
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.WIFI;
    }
}
