package com.gartaria.android.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Static helpers for checking connectivity, forcing mobile data and finding the device's own IP
 * address, whether it is a client or a hotspot.
 */
public class NetworkUtility {

    public static final String TAG = "NetworkUtility";

    /** Hotspot default IP */
    public static String DEFAULT_HOTSPOT_IP = "192.168.43.1";

    /**
     * Checks if the device is connected to internet
     *
     * @return true if the device is connected
     */
    @SuppressLint("MissingPermission")
    static public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only says that an active network exists. It does not check whether that network can
        // actually reach the internet.
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    /**
     * Checks if the devce is connected to network. This is done by testing if the device can connect
     * to an arbitrary IP using generic sockets
     * @return true if you can connect to internet using this device
     */
    public static boolean isInternetAvailable() {
        // This blocks for up to 1.5 s, so it must not run on the main thread. InternetCheck runs
        // it in the background.
        try (Socket socket = new Socket()) {
            int port = 53;
            // A TCP connect to port 53 on a public DNS host stands in for "internet reachable".
            // Any IOException, including a timeout, counts as offline.
            SocketAddress socketAddress = new InetSocketAddress("8.8.8.8", port);

            socket.connect(socketAddress, 1500);

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks if device has access to internet. Runs the test in an AsyncTask. It will call the given
     * Consumer when result is available.
     *
     * @param consumer Callback that receives the result of the operation
     * @return AsyncTask running the test
     */
    public static InternetCheck internetCheck(InternetCheck.Consumer consumer) {
        // execute() must be called from the main thread, and each InternetCheck instance can run
        // only once.
        InternetCheck task = new InternetCheck(consumer);
        task.execute();
        return task;
    }

    /**
     * AsyncTask that checks if the device can access internet.
     */
    public static class InternetCheck extends AsyncTask<Void, Void, Boolean> {

        private Consumer mConsumer;

        public InternetCheck(Consumer consumer) {
            mConsumer = consumer;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return NetworkUtility.isInternetAvailable();
        }

        @Override
        protected void onPostExecute(Boolean internet) {
            // Runs on the main thread. The value is never null because doInBackground returns a
            // primitive boolean boxed.
            mConsumer.accept(internet);
        }

        public interface Consumer {
            void accept(Boolean value);
        }
    }

    /**
     * Asks for a cellular network with internet capability. On API 21 and later, the whole process
     * is bound to it asynchronously once it appears. Returning true only means the request was
     * issued, not that traffic is already on mobile data.
     */
    public static boolean useMobileData(final Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            final NetworkRequest request = builder.build();
            cm.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Log.i(TAG, "onAvailable" + network);
                    try {
                        // Before API 23 only the static setProcessDefaultNetwork exists. From API
                        // 23 on, the instance method bindProcessToNetwork replaces it.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        } else {
                            cm.bindProcessToNetwork(network);
                        }
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "ConnectivityManager.NetworkCallback.onAvailable: ", e);
                    }

                }
            });
            return true;
        } else {
            // Before API 21 there is no request API, so a global preference is set instead.
            cm.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
            return true;
        }
    }

    /**
     * Returns a ConnectivityManager.TYPE_* value, or -1 when no network is connected.
     */
    public static int CheckConnectivityType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null &&
                (info.isConnected())) {
            return info.getType();
        }
        return -1;
    }

    @Nullable
    public static WifiConfiguration getWifiApState(@Nullable WifiManager wifiManager) {
        if (wifiManager == null) {
            return null;
        }
        // The AP configuration is read through reflection because the getter is not public API.
        // Any failure is logged, and null is returned.
        for (Method method : wifiManager.getClass().getDeclaredMethods()) {
            if (method.getName().equals("getWifiApConfiguration")) {
                try {
                    return (WifiConfiguration) method.invoke(wifiManager);
                } catch (Throwable throwable) {
                    Log.w(TAG, throwable);
                }
            }
        }
        return null;
    }

    public static boolean isAccessPointEnabled(@Nullable WifiManager wifiManager) {
        if (wifiManager == null) {
            return false;
        }
        // If reflection fails, this initial value stays and the result is false.
        int actualState = 14; // used when the state cannot be read
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            actualState = ((Integer) method.invoke(wifiManager));
        } catch (Throwable ignored) {
        }
        // 13 means the access point is enabled
        return actualState == 13;
    }

    /**
     * Gets the current IP address of the device according to its wifi configuration.
     * If only loopback is found, returns the hotspot IP
     *
     * @param context Android context
     * @return The current IP
     */
    @SuppressLint("MissingPermission")
    public static String getCurrentIpAddress(@NonNull  Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // In hotspot mode the client Wi-Fi info does not describe the AP address, so the default
        // AP IP is used.
        if (NetworkUtility.isAccessPointEnabled(wifiManager)) {
            return getAccessPointIpAddress();
        }

        if ( wifiManager != null) {
            try {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                if (!ip.isEmpty() && !ip.equals("0.0.0.0")) {
                    return ip;
                }
            } catch (Throwable throwable) {
                Log.d(TAG, throwable.getMessage(), throwable);
            }
        }

        String ip = null;
        try {
            ip = getIpAddressFromNetwork(true);
        } catch (SocketException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        // If nothing is found, the default hotspot IP is the fallback, so this never returns null.
        return ip == null ? getAccessPointIpAddress() : ip;
    }

    /**
     * Gets IP address from first non-localhost interface
     *
     * @param useIPv4  true=return ipv4, false=return ipv6
     * @return address or null
     */
    @Nullable
    public static String getIpAddressFromNetwork(boolean useIPv4) throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        if (interfaces == null) {
            return null;
        }
        List<NetworkInterface> interfaceList = Collections.list(interfaces);
        for (NetworkInterface intf : interfaceList) {
            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

            for (InetAddress addr : addrs) {
                if (!addr.isLoopbackAddress()) {
                    String sAddr = addr.getHostAddress();
                    // Any colon marks an IPv6 literal. Dotted IPv4 text has no colon.
                    boolean isIPv4 = sAddr.indexOf(':')<0;

                    if (useIPv4) {
                        if (isIPv4) {
                            return sAddr;
                        }
                    } else {
                        if (!isIPv4) {
                            int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                            // Example: "fe80::1%wlan0" becomes "FE80::1".
                            return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the device access point IP address
     * @return Android IP address to access in Access Point mode
     */
    @NonNull
    public static String getAccessPointIpAddress() {
        // The AP IP is generally this one
        return DEFAULT_HOTSPOT_IP;

    }

    /** Exception when the device has not IP assigned to itself */
    public static class NoIpAvailable extends Exception {

        public NoIpAvailable(Exception ex) {
            super("No IP available", ex);
        }

        public NoIpAvailable() {
            super("No IP available");
        }
    }


}
