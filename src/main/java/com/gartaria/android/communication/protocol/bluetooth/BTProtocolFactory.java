/*
 * Describes a Bluetooth classic device by its MAC address and turns it into a BTProtocol on
 * demand. As a Parcelable, it is written to a Parcel and rebuilt from one with only the address.
 * equals and hashCode compare only the address, so two factories for the same device are equal.
 */
package com.gartaria.android.communication.protocol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.api.protocol.exception.AdapterNotAvailableException;

public class BTProtocolFactory implements Parcelable, ProtocolFactory<BTProtocol> {
    public final String addressMac;

    public BTProtocolFactory(String mac) {
        // Upper-casing makes "aa:bb:cc:dd:ee:ff" and "AA:BB:CC:DD:EE:FF" give equal factories.
        // getRemoteDevice accepts only upper-case hex digits. A null address is kept as null.
        if (mac != null) {
            mac = mac.toUpperCase();
        }
        this.addressMac = mac;
    }

    @Override
    public BTProtocol create(Context context) throws AdapterNotAvailableException {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
        }
        // getRemoteDevice throws for an invalid address.
        return new BTProtocol(btAdapter.getRemoteDevice(addressMac));
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLUETOOTH;
    }

    /**
     * Reads the address back exactly as writeToParcel wrote it, without upper-casing it again; a
     * value written by this class was already upper-cased in the other constructor.
     */
    protected BTProtocolFactory(Parcel in) {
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

    public static final Creator<BTProtocolFactory> CREATOR = new Creator<BTProtocolFactory>() {
        @Override
        public BTProtocolFactory createFromParcel(Parcel in) {
            return new BTProtocolFactory(in);
        }

        @Override
        public BTProtocolFactory[] newArray(int size) {
            return new BTProtocolFactory[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BTProtocolFactory that = (BTProtocolFactory) o;
        // Two null addresses count as equal, which matches hashCode giving 0 for null.
        return addressMac != null ? addressMac.equals(that.addressMac) : that.addressMac == null;
    }

    @Override
    public int hashCode() {
        return addressMac != null ? addressMac.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Bluetooth " + addressMac;
    }
}
