/*
 * Scans for Bluetooth Low Energy devices and hands each hit to one registered IOnDeviceDiscovered
 * listener as a BLEScanData. The constructor picks one of two callbacks by SDK level. Below 21,
 * the adapter's legacy LE scan is used and IsGartaRiaBT filters the raw advertisement records.
 * From 21, BluetoothLeScanner is used with a service UUID filter. Both paths feed
 * onDeviceDiscovered, and failures go through onScanFailed wrapped in a BleScanError. mRunning is
 * set by start and cleared by stop, so calls must alternate for a second scan to begin.
 */
package com.gartaria.android.communication.protocol.ble.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.ble.Constants;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.GartaRiaHelper;
import com.gartaria.android.device.api.device.scanner.IDeviceScanner;
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEScanner implements IDeviceScanner<BLEScanner.BLEScanData> {

    private static final String TAG = "BLEScanner";
    /**
     * Always non-null after construction, because the constructor throws when the default adapter
     * is missing.
     */
    private final BluetoothAdapter mBluetoothAdapter;
    private final Context mContext;
    /**
     * Only one of these two callbacks is created, chosen by SDK level in the constructor; stop
     * relies on the other being null to know which scan to end.
     */
    protected BLE_Callback_API21 mLeScanCallback_API21;
    protected BLE_Callback mLeScanCallback;
    /**
     * Set only on the API 21+ path of start; it stays null otherwise, so stop skips stopScan.
     */
    private BluetoothLeScanner mBluetoothScanner;
    private boolean mRunning;
    /**
     * While this is null, results and failures are only logged and then dropped.
     */
    private IOnDeviceDiscovered<BLEScanData> onDeviceDiscovered;

    public BLEScanner(Context context) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // An Error rather than an Exception, so callers that catch Exception will not swallow
            // it.
            throw new Error("Bluetooth adapter is not available");
        }
        if (android.os.Build.VERSION.SDK_INT < 21) {
            mLeScanCallback = new BLE_Callback();
        } else {
            mLeScanCallback_API21 = new BLE_Callback_API21();
        }
        mContext = context;
    }

    @Override
    public void setOnDeviceDiscoveredCallback(IOnDeviceDiscovered<BLEScanData> onDeviceDiscovered) {
        this.onDeviceDiscovered = onDeviceDiscovered;
    }

    public void start() {
        if (mRunning) {
            // Already running. Ignore
            Log.w(TAG, "Scan is already running... ignoring this call");
            return;
        }
        // Set before the scan starts so the failure path below can clear it again through stop.
        mRunning = true;
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Log.i(TAG, "Starting Bluetooth scan...");
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            Log.i(TAG, "Starting Bluetooth Low Energy scan...");
            try {
                List<ScanFilter> filters = new ArrayList<>();

                ScanFilter.Builder builder = new ScanFilter.Builder();
                // Only advertisers of the SPP over LE service are reported on API 21 and later;
                // the older path filters in IsGartaRiaBT instead.
                builder.setServiceUuid(new ParcelUuid(Constants.SERVICE_SPP_OVER_LE));
                filters.add(builder.build());

                ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
                // CALLBACK_TYPE_ALL_MATCHES is requested only from API 23; below that the builder
                // keeps its default callback type.
                if (android.os.Build.VERSION.SDK_INT >= 23)
                    settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                // A delay of 0 delivers each result as soon as it is found instead of in batches.
                settingsBuilder.setReportDelay(0);

                ScanSettings settings = settingsBuilder.build();

                // Kept in a field so stop calls stopScan on the same scanner.
                // getBluetoothLeScanner returns null while Bluetooth is off, and startScan then
                // throws into the catch below.
                mBluetoothScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mBluetoothScanner.startScan(filters, settings, mLeScanCallback_API21);
            } catch (Exception e) {
                Log.e(TAG, "Cannot run bluetooth scan: " + e.getMessage(), e);
                // Resets mRunning so a later start() can try again, and tells the callback.
                stop();
                onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            }
        }
    }

    /**
     * Stops the scan that start() began with the callback of this SDK level, and cancels discovery.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stop() {
        // Catches every Throwable so stop never throws, and the finally block clears mRunning even
        // when stopping fails.
        try {
            // If the adapter is disabled, nothing is stopped and only the running flag is reset.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothScanner != null)
                    mBluetoothScanner.stopScan(mLeScanCallback_API21);
                if (mLeScanCallback != null)
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                // Also cancels any classic discovery that is in progress, not just the LE scan.
                mBluetoothAdapter.cancelDiscovery();
            }
        } catch (Throwable e) {
            Log.e(TAG, "Error while stopping ble scan: " + e.getMessage(), e);
        } finally {
            mRunning = false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    class BLE_Callback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            Log.v(TAG, "Scan result: " + device + " RSSI: " + rssi);
            // This is the only filtering on the legacy path, since startLeScan was started without
            // a UUID filter.
            if (BLEScanner.IsGartaRiaBT(device, scanRecord)) {
                onDeviceDiscovered(new BluetoothDeviceAdpaterBeforeLollipop(device, rssi));
            }
        }
    }

    /**
     * Shared sink for both callback types; it logs the device name and forwards the result to the
     * listener, if one is set.
     */
    protected void onDeviceDiscovered(BLEScanData device) {
        Log.v(TAG, "onDeviceDiscovered() " + device.getDevice().getName());
        if (onDeviceDiscovered != null)
            onDeviceDiscovered.onDeviceDiscovered(device);
    }

    public boolean isAvailable() {
        // Checks only that the platform declares the Bluetooth feature, not whether the adapter is
        // on; see isEnabled.
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public boolean isEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Wraps the platform error code, or SCAN_FAILED_INTERNAL_ERROR when start throws, into a
     * BleScanError for the listener.
     */
    private void onScanFailed(int errorCode) {
        if (onDeviceDiscovered != null)
            onDeviceDiscovered.onScanFailed(new BleScanError(errorCode));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class BLE_Callback_API21 extends android.bluetooth.le.ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.v(TAG, "Scan result: " + result);
            BluetoothDevice device = result.getDevice();
            // Results here are not checked with IsGartaRiaBT; the service UUID filter given to
            // startScan does that job.
            BLEScanner.this.onDeviceDiscovered(new BluetoothDeviceAdpaterFromLollipop(result));
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "Scan failed with error code: " + errorCode);
            BLEScanner.this.onScanFailed(errorCode);
        }
    }

    // Check whether this device is an GartaRia Bluetooth device or not:
    // 1. A BLE device must advertise the SPP over BLE 128-bit service UUID;
    // 2. A classic device must have the OUI (00:00:39) in its address and device class 1f00;
    // 3. Before API 18, the address must contain the OUI and the name must be an GartaRia name.
    @SuppressLint("MissingPermission")
    public static boolean IsGartaRiaBT(BluetoothDevice device, byte[] scanRecord) {

        if (android.os.Build.VERSION.SDK_INT >= 18) {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                //check 128-bit Service Class UUIDs
                if (scanRecord != null) {
                    // Takes the 16 bytes at offsets 5 to 20 of the raw record. A record shorter
                    // than 21 bytes makes arraycopy throw IndexOutOfBoundsException.
                    byte[] dataUUID = new byte[16];
                    System.arraycopy(scanRecord, 5,
                            dataUUID, 0,
                            16);

                    String sUUID = Helper.ByteArrayToHexString(dataUUID);
                    // The comparison ignores case, so upper- or lower-case hex digits from the
                    // helper both match.
                    if (sUUID.compareToIgnoreCase("7b0e472514d342cf9f8c5b2ac2167b6c") == 0) {
                        return true;
                    } else return false;
                }
            } else if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                //also check that the device class is 1f00
                return device.getAddress().lastIndexOf("00:00:39") != -1 && device.getBluetoothClass().toString().equals("1f00");
            } else if (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                // Dual-mode devices are always rejected, as are unknown types in the next branch.
                return false;
            } else {
                return false;
            }
        } else {
            //check the OUI and the GartaRia device name
            return device.getAddress().lastIndexOf("00:00:39") != -1 && GartaRiaHelper.IsGartaRiaName(device.getName());
        }
        // Reached only by an LE device whose scan record is null.
        return false;
    }

    /**
     * A common view of a scan hit for both SDK paths, so the listener does not need to know which
     * callback produced it.
     */
    public interface BLEScanData {
        int getRssi();

        BluetoothDevice getDevice();
    }

    public class BluetoothDeviceAdpaterBeforeLollipop implements BLEScanData {
        private final BluetoothDevice device;
        private final int rssi;

        public BluetoothDeviceAdpaterBeforeLollipop(BluetoothDevice device, int rssi) {
            this.device = device;
            this.rssi = rssi;
        }

        @Override
        public int getRssi() {
            return this.rssi;
        }

        @Override
        public BluetoothDevice getDevice() {
            return device;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return getDevice() == null;
            }
            if (!(obj instanceof BLEScanData)) {
                return false;
            }
            BluetoothDevice lhs = this.device;
            BluetoothDevice rhs = ((BLEScanData) obj).getDevice();
            return lhs.equals(rhs);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public class BluetoothDeviceAdpaterFromLollipop implements BLEScanData {
        /**
         * Holds the whole ScanResult, and the RSSI and device are read from it on each call.
         */
        private final ScanResult result;

        public BluetoothDeviceAdpaterFromLollipop(ScanResult result) {
            this.result = result;
        }

        @Override
        public int getRssi() {
            return this.result.getRssi();
        }

        @Override
        public BluetoothDevice getDevice() {
            return this.result.getDevice();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return getDevice() == null;
            }
            if (!(obj instanceof BLEScanData)) {
                return false;
            }
            BluetoothDevice lhs = this.result.getDevice();
            BluetoothDevice rhs = ((BLEScanData) obj).getDevice();
            return lhs.equals(rhs);
        }
    }
}
