/*
 * Runs one classic Bluetooth discovery at a time and reports the devices it finds through the
 * callback. start registers the broadcast receiver before it asks the adapter to discover, and
 * stop cancels discovery and unregisters the receiver. mRunning guards both methods, so a repeated
 * start or stop is ignored. A start that fails undoes itself and reports through onScanFailed.
 */
package com.gartaria.android.communication.protocol.ble.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.gartaria.android.device.api.device.scanner.IDeviceScanner;
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered;

/**
 * Classic Bluetooth discovery: each device the adapter finds (ACTION_FOUND) goes to the callback.
 */
public class BluetoothScanner implements IDeviceScanner<BluetoothDevice> {

    private static final String TAG = "BluetoothScanner";
    private final BluetoothAdapter mBluetoothAdapter;
    private final Context mContext;
    /**
     * True from a start call until stop. It is set before startDiscovery, so stop can remove the
     * receiver when discovery fails to start.
     */
    private boolean mRunning;
    /**
     * May be null or replaced at any time; the receiver reads it again on each broadcast, and
     * devices found while it is null are dropped.
     */
    private IOnDeviceDiscovered<BluetoothDevice> onDeviceDiscovered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && onDeviceDiscovered != null) {
                    onDeviceDiscovered.onDeviceDiscovered(device);
                }
            }
        }
    };

    /**
     * Like BLEScanner, throws an Error when the device has no Bluetooth adapter.
     */
    public BluetoothScanner(Context context) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            throw new Error("Bluetooth adapter is not available");
        }
        mContext = context;
    }

    @Override
    public void setOnDeviceDiscoveredCallback(IOnDeviceDiscovered<BluetoothDevice> onDeviceDiscovered) {
        this.onDeviceDiscovered = onDeviceDiscovered;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (mRunning) {
            Log.w(TAG, "Scan is already running... ignoring this call");
            return;
        }
        mRunning = true;
        // Registered before discovery begins, so no ACTION_FOUND broadcast from this discovery can
        // come before the receiver is in place.
        mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        if (!mBluetoothAdapter.startDiscovery()) {
            Log.e(TAG, "Cannot start bluetooth discovery");
            // stop runs before onScanFailed, so the callback sees the scanner already idle and can
            // call start again.
            stop();
            if (onDeviceDiscovered != null) {
                onDeviceDiscovered.onScanFailed(new IllegalStateException("Cannot start bluetooth discovery"));
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void stop() {
        if (!mRunning) {
            return;
        }
        try {
            // Any Throwable here is only logged, for example unregisterReceiver's
            // IllegalArgumentException for a receiver that is not registered; the finally block
            // still clears mRunning so a later start can proceed.
            mBluetoothAdapter.cancelDiscovery();
            mContext.unregisterReceiver(mReceiver);
        } catch (Throwable e) {
            Log.e(TAG, "Error while stopping bluetooth scan: " + e.getMessage(), e);
        } finally {
            mRunning = false;
        }
    }
}
