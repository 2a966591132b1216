/*
 * Parcelable factory holding the Wi-Fi configuration of the Tap's network and the Tap's IP
 * address; create hands both, with the caller's context, to a new WIFIProtocol that joins that
 * network before opening TCP. The two fields are parceled configuration first, then IP, and read
 * back in that same order. Identity looks only at the IP and the configuration's SSID, not at the
 * rest of the configuration.
 */
package com.gartaria.android.communication.protocol.socket.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;

import java.util.Objects;

public class WIFIProtocolFactory implements Parcelable, ProtocolFactory<WIFIProtocol> {
    private final WifiConfiguration configuration;
    /**
     * Address of the Tap on its own network; WIFIProtocol connects to it on TAP_TCP_PORT.
     */
    private final String deviceIp;

    public WIFIProtocolFactory(WifiConfiguration configuration, String ip) {
        this.configuration = configuration;
        this.deviceIp = ip;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    @Override
    public WIFIProtocol create(Context context) {
        return new WIFIProtocol(context, configuration, deviceIp);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.WIFI;
    }

    protected WIFIProtocolFactory(Parcel in) {
        // Same order as writeToParcel, configuration first and then the IP; reading them the other
        // way round would misread the parcel.
        configuration = in.readParcelable(WifiConfiguration.class.getClassLoader());
        deviceIp = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(configuration, flags);
        dest.writeString(deviceIp);
    }

    public static final Creator<WIFIProtocolFactory> CREATOR = new Creator<WIFIProtocolFactory>() {
        @Override
        public WIFIProtocolFactory createFromParcel(Parcel in) {
            return new WIFIProtocolFactory(in);
        }

        @Override
        public WIFIProtocolFactory[] newArray(int size) {
            return new WIFIProtocolFactory[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WIFIProtocolFactory that = (WIFIProtocolFactory) o;
        // WifiConfiguration has no equals of its own, so its network name stands for it.
        return Objects.equals(deviceIp, that.deviceIp) && Objects.equals(ssid(), that.ssid());
    }

    @Override
    public int hashCode() {
        // Hashes the same two values equals compares, so equal factories hash alike; the SSID is
        // taken as stored, for example with the quotes createConfiguration puts around it.
        return Objects.hash(deviceIp, ssid());
    }

    private String ssid() {
        // Null-safe because the configuration can be null, for instance after reading a parcel in
        // which null was written.
        return configuration != null ? configuration.SSID : null;
    }

    @Override
    public String toString() {
        return "WIFI " + deviceIp;
    }
}
