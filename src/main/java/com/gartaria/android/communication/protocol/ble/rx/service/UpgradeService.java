/*
 * Wraps the optional upgrade GATT service and its app-info characteristic, which is read to learn
 * the firmware version. create returns null when the service is absent; otherwise the
 * characteristic is looked up and wrapped once, in the constructor. firmwareHasNotification reads
 * the version through getFirmwareVersion and passes its major and minor numbers to BLEUtility for
 * its answer.
 */
package com.gartaria.android.communication.protocol.ble.rx.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.ble.BLEUtility;
import com.gartaria.android.communication.protocol.ble.Constants;
import com.gartaria.android.communication.protocol.ble.rx.Characteristic;
import com.gartaria.android.communication.protocol.ble.rx.Service;
import com.gartaria.android.core.versionning.GartaRiaVersion;

import io.reactivex.Observable;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UpgradeService extends Service {
    /**
     * Public and non-final, but set only in the constructor here; getCharacteristic and
     * cancelPendingOperations both dereference it.
     */
    public AppInfoCharacteristic appInfoCharacteristic;

    public UpgradeService(BluetoothGattService service, BluetoothGatt gatt) {
        super(service, gatt);
        // A missing app-info characteristic is not checked; it fails later in getCharacteristic.
        BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristic(Constants.CHARACTERISTIC_UPGRADE_APP_INFO);
        this.appInfoCharacteristic = AppInfoCharacteristic.create(bluetoothGattCharacteristic, gatt);
    }

    @Nullable
    @Override
    public Characteristic getCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Matches only the app-info characteristic; any other characteristic gives null.
        if (appInfoCharacteristic.getBluetoothGattCharacteristic().equals(characteristic)) {
            return appInfoCharacteristic;
        } else {
            return null;
        }
    }

    @Override
    public void cancelPendingOperations() {
        appInfoCharacteristic.cancelPendingOperations();
    }

    /**
     * @return null when the Tap has no upgrade service
     */
    @Nullable
    public static UpgradeService create(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(Constants.SERVICE_UPGRADE_UUID);
        return service == null ? null : new UpgradeService(service, gatt);
    }

    public AppInfoCharacteristic getAppInfoCharacteristic() {
        return appInfoCharacteristic;
    }



    public static class AppInfoCharacteristic extends Characteristic {

        private static final String TAG = "AppInfoCharacteristic";

        protected AppInfoCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic, BluetoothGatt gatt) {
            super(bluetoothGattCharacteristic, gatt);
        }

        /**
         * Takes the major number from byte 2 and the minor number from byte 3 of the read value,
         * ignoring bytes 0 and 1, so the value must hold at least four bytes. For a value 00 00 02
         * 05 this gives major 2 and minor 5.
         */
        public Observable<GartaRiaVersion> getFirmwareVersion() {
            Log.d(TAG, "getFirmwareVersion start");
            return this.readValue().map(value -> {
                byte major = value[2];
                byte minor = value[3];
                return new GartaRiaVersion(major, minor);
            });
        }

        public Observable<Boolean> firmwareHasNotification() {
            Log.d(TAG, "firmwareHasNotification start");
            // Emits one Boolean for each version that getFirmwareVersion emits, computed by
            // BLEUtility from that version's major and minor numbers.
            return this.getFirmwareVersion().map(version -> {
                final int major = version.getMajor();
                final int minor = version.getMinor();
                Log.d(TAG, "onCharacteristicRead: BLE firmware version v" + major + "." + minor);
                return BLEUtility.firmwareHasNotification(major, minor);
            });
        }

        /**
         * Only wraps the given characteristic; a null argument is passed on without a check.
         */
        public static AppInfoCharacteristic create(BluetoothGattCharacteristic bluetoothGattCharacteristic, BluetoothGatt gatt) {
            return new AppInfoCharacteristic(bluetoothGattCharacteristic, gatt);
        }
    }
}
