/*
 * Describes a BLE peripheral by its MAC address and builds a BLEProtocol for it. create resolves
 * the address to a BluetoothDevice through the default adapter the first time and caches that
 * device for later calls. Only the address is written to a Parcel and compared in equals and
 * hashCode, so a factory rebuilt from a Parcel has no cached device until create runs.
 */
package com.gartaria.android.communication.protocol.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.api.protocol.exception.AdapterNotAvailableException;

public class BLEProtocolFactory implements Parcelable, ProtocolFactory<BLEProtocol> {
    public final String addressMac;

    /**
     * Filled in by create, or set directly; once present, create uses it as is and toString shows
     * its address.
     */
    public BluetoothDevice device;

    public BLEProtocolFactory(String mac) {
        // Null stays null; any other address is upper-cased, so addresses differing only in case
        // make equal factories.
        if (mac != null) {
            mac = mac.toUpperCase();
        }
        this.addressMac = mac;
    }

    @RequiresApi(api = 18)
    @Override
    public BLEProtocol create(Context context) throws AdapterNotAvailableException {
        // Fails with an exception when the platform has no Bluetooth adapter, instead of returning
        // null.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
        }

        if (device == null) {
            // getRemoteDevice throws IllegalArgumentException for an address that is not
            // upper-case and colon-separated; the constructor's upper-casing lets lowercase input
            // pass.
            device = btAdapter.getRemoteDevice(addressMac);
        }

        return new BLEProtocol(
                context,
                device);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLE;
    }

    /**
     * Reads back only the address written by writeToParcel, in the same order; it is not
     * upper-cased again.
     */
    protected BLEProtocolFactory(Parcel in) {
        addressMac = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressMac);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BLEProtocolFactory that = (BLEProtocolFactory) o;

        // Equality is by address alone: the cached device is resolved from it.
        return addressMac != null ? addressMac.equals(that.addressMac) : that.addressMac == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal factories share a hash.
        return addressMac != null ? addressMac.hashCode() : 0;
    }

    public static final Creator<BLEProtocolFactory> CREATOR = new Creator<BLEProtocolFactory>() {
        @Override
        public BLEProtocolFactory createFromParcel(Parcel in) {
            return new BLEProtocolFactory(in);
        }

        @Override
        public BLEProtocolFactory[] newArray(int size) {
            return new BLEProtocolFactory[size];
        }
    };

    @Override
    public String toString() {
        // Prefers the cached device's address over the stored string.
        return "BLE " + (device != null ? device.getAddress() : addressMac);
    }
}
