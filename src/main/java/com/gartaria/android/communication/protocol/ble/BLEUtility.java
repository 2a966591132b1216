/*
 * Static helpers around the Android Bluetooth adapter. They unpair devices and refresh a GATT
 * cache through hidden methods found by reflection, switch the adapter on or off, list connected
 * LE-only devices and test whether a firmware version is at least 1.9. No helper keeps state
 * between calls. Reflection failures in unbound and refreshDeviceCache are logged and reported as
 * false rather than thrown.
 */
package com.gartaria.android.communication.protocol.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.gartaria.android.core.util.PredicateCompat;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BLEUtility {

    private static final String TAG = "BLEUtility";

    /**
     * Together with the minor value below, this is the lowest firmware version, 1.9, that
     * firmwareHasNotification accepts.
     */
    public static final int BLE_NOTIF_MAJOR = 1;
    public static final int BLE_NOTIF_MINOR = 9;

    /**
     * Unpair device using java reflection (as removeBond method is hidden - not in the official Android SDK).
     */

    public static boolean unbound(@NonNull BluetoothDevice device) {
        try {
            // The hidden method is looked up by name at run time; if the platform lacks it, the
            // NoSuchMethodException ends in the catch below.
            Method m = Class.forName(BluetoothDevice.class.getCanonicalName()).getMethod("removeBond");
            // Its return value is ignored, so true means only that the call returned without an
            // exception.
            m.invoke(device);
            Log.d(TAG, "Unpairing: " + device.getName() + "/" + device.getAddress());
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "Error BLE device unpairing", e);
        }
        return false;
    }

    public static void unboundAllDevices(BluetoothAdapter ba) {
        // A predicate that accepts every device unpairs all bonded devices.
        unboundAllDevices(ba, device -> true);
    }

    public static void unboundAllDevices(
            BluetoothAdapter ba,
            PredicateCompat<BluetoothDevice> predicate
    ) {
        Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // Each accepted device is unpaired on its own; the result of unbound is ignored,
                // so one failure does not stop the rest.
                if (predicate.test(device)) {
                    BLEUtility.unbound(device);
                }
            }
        }
    }

    /**
     * BLE devices cache refresh, through the hidden "refresh" method.
     */

    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // A missing method throws NoSuchMethodException, which the catch turns into false.
            Method refreshMethod = gatt.getClass().getMethod("refresh", new Class[0]);
            if (refreshMethod != null) {
                // The Boolean returned by the hidden method is unboxed and becomes the result.
                return ((Boolean) refreshMethod.invoke(gatt, new Object[0])).booleanValue();
            }
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing device", e);
        }
        return false;
    }

    public static boolean isBluetoothEnabled() {
        // Reports false when the device has no adapter at all.
        return BluetoothAdapter.getDefaultAdapter() != null ? BluetoothAdapter.getDefaultAdapter().isEnabled() : false;
    }

    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        boolean isEnabled = bluetoothAdapter.isEnabled();
        // enable() and disable() only start the change; their result says whether the request was
        // accepted, not that the adapter has reached the new state.
        if (enable && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            return bluetoothAdapter.disable();
        }
        // No need to change  Bluetooth state
        return enable == bluetoothAdapter.isEnabled();
    }

    public static void resetBTAdapter(BluetoothAdapter adapter) {
        // Restart the adapter: disable until off, then enable until on
        try {
            Log.e(TAG, "Internal error => Bluetooth adapter restart!");
            // Blocks the calling thread, polling every 200 ms, at most 10 times per step, so an
            // adapter that never changes state ends the wait.
            int tries = 0;
            while (adapter.isEnabled() && tries++ < 10) {
                adapter.disable();
                Thread.sleep(200);
            }
            tries = 0;
            // Runs even if the disable loop gave up, so the method returns after about 4 seconds
            // of sleeping at most, whatever state the adapter reached.
            while (!adapter.isEnabled() && tries++ < 10) {
                adapter.enable();
                Thread.sleep(200);
            }
        } catch (Exception e) {
            // An InterruptedException from sleep also lands here and is only logged.
            Log.e(TAG, "Ignoring error: " + e.getMessage(), e);
        }
    }

    @RequiresApi(api = 18)
    @NonNull
    public static List<BluetoothDevice> listConnectedLEDevices(@NonNull BluetoothManager mBluetoothManager) {
        // GATT connections reported by the manager are kept only when the device type is LE;
        // dual-mode devices report DEVICE_TYPE_DUAL and are left out.
        List<BluetoothDevice> devices = mBluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
        List<BluetoothDevice> result = new LinkedList<>();
        for (BluetoothDevice device :
                devices) {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                result.add(device);
            }
        }
        return result;
    }

    public static boolean firmwareHasNotification(int major, int minor) {
        // Version 2.0 passes on major alone, 1.9 and 1.12 pass on minor, and 1.8 and 0.99 fail.
        if (major > BLE_NOTIF_MAJOR)
            return true;
        if (major == BLE_NOTIF_MAJOR && minor >= BLE_NOTIF_MINOR)
            return true;

        return false;
    }

}
