/*
 * Builds BLE protocol instances for one device identified by a MAC address, and can be passed
 * between Android components as a Parcelable that carries only that address. create looks up the
 * system Bluetooth adapter, resolves the remote device once and wraps a BLEPeripheral for it in an
 * RxBLEProtocol. equals and hashCode compare the address alone, so two factories for the same
 * device match whatever device they have cached.
 */
package com.gartaria.android.communication.protocol.ble.rx;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.ble.exception.ManagerNotAvailableException;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.api.protocol.exception.AdapterNotAvailableException;

/**
 * Protocol factory for Bluetooth Low Energy
 */
public class RxBLEProtocolFactory implements Parcelable, ProtocolFactory<RxBLEProtocol> {
    /**
     * Stored upper-cased when set through the public constructor, so mixed-case input for the same
     * address gives equal factories; it may be null.
     */
    public final String addressMac;
    /**
     * Filled lazily by create and not written to the parcel, so a factory rebuilt from a parcel
     * resolves the device again on its first create.
     */
    public BluetoothDevice device;

    /**
     * Create a new protocol factory based on bluetooth mac address
     * @param addressMac mac address of the bluetooth device
     */
    public RxBLEProtocolFactory(String addressMac) {
        if(addressMac != null) {
            addressMac = addressMac.toUpperCase();
        }
        this.addressMac = addressMac;
    }

    /**
     * Reads back the single string written by writeToParcel; that address was already upper-cased
     * when it was first stored, so it is not converted again.
     */
    protected RxBLEProtocolFactory(Parcel in) {
        this.addressMac = in.readString();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public RxBLEProtocol create(Context context) throws AdapterNotAvailableException, ManagerNotAvailableException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
        }
        // The resolved device is cached on first use, so later calls reuse it.
        if(device == null) {
            device = adapter.getRemoteDevice(addressMac);
        }
        return new RxBLEProtocol(BLEPeripheral.create(context, device));
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.addressMac);
    }

    public static final Creator<RxBLEProtocolFactory> CREATOR = new Creator<RxBLEProtocolFactory>() {
        @Override
        public RxBLEProtocolFactory createFromParcel(Parcel in) {
            return new RxBLEProtocolFactory(in);
        }

        @Override
        public RxBLEProtocolFactory[] newArray(int size) {
            return new RxBLEProtocolFactory[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RxBLEProtocolFactory that = (RxBLEProtocolFactory) o;

        // Equality is by address alone: the cached device is resolved from it.
        return addressMac != null ? addressMac.equals(that.addressMac) : that.addressMac == null;
    }

    @Override
    public int hashCode() {
        return addressMac != null ? addressMac.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Shows the resolved device's address once create has run, and the stored address before
        // that.
        return "BLE " + (
                (device != null)? device.getAddress() : addressMac
        );
    }
}
