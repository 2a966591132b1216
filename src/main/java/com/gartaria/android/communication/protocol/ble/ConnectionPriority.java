package com.gartaria.android.communication.protocol.ble;

import android.bluetooth.BluetoothGatt;

import androidx.annotation.IntDef;
import androidx.annotation.RequiresApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Connection priority. Must be one of
 * {@link BluetoothGatt#CONNECTION_PRIORITY_BALANCED},
 * {@link BluetoothGatt#CONNECTION_PRIORITY_HIGH}
 * or {@link BluetoothGatt#CONNECTION_PRIORITY_LOW_POWER}.
 */
@Retention(RetentionPolicy.SOURCE)
@RequiresApi(api = 21)
@IntDef(value = {
        BluetoothGatt.CONNECTION_PRIORITY_BALANCED,
        BluetoothGatt.CONNECTION_PRIORITY_HIGH,
        BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER,
})
public @interface ConnectionPriority {
}
