/*
 * Base for the GATT service wrappers, holding the platform service and its GATT connection;
 * subclasses map platform characteristics to their own Characteristic wrappers and cancel the
 * operations those wrappers have pending.
 */
package com.gartaria.android.communication.protocol.ble.rx;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base implementation of a BLE Service
 */
public abstract class Service {
    @NonNull
    protected final BluetoothGattService bluetoothGattService;
    @NonNull
    protected final BluetoothGatt gatt;

    public Service(BluetoothGattService service, @NonNull BluetoothGatt gatt) {
        this.bluetoothGattService = service;
        this.gatt = gatt;
    }

    abstract public void cancelPendingOperations();

    @Nullable
    public abstract Characteristic getCharacteristic(BluetoothGattCharacteristic characteristic);
}
