/*
 * Tries to recover a peripheral's Bluetooth stack: it calls BLEUtility.unbound on the device,
 * refreshes the GATT cache when a GATT exists, starts a scanner, and then turns the adapter off
 * and back on. The calls in resolve run as soon as it is called, while the adapter toggling only
 * runs when the returned Observable is subscribed. The scanner is stopped through doFinally once
 * that sequence completes, fails or is disposed.
 */
package com.gartaria.android.communication.protocol.ble.rx;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.ble.BLEUtility;
import com.gartaria.android.communication.protocol.ble.rx.util.RetryWithDelay;
import com.gartaria.android.communication.protocol.ble.scanner.BluetoothScanner;
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered;

import io.reactivex.Observable;

public class BLEErrorResolver {
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public Observable<Object> resolve(BLEPeripheral peripheral) {
    BluetoothGatt gatt = peripheral.getGatt();
    Context context = peripheral.getContext();
    BluetoothDevice bluetoothDevice = peripheral.getBluetoothDevice();
    BluetoothAdapter bluetoothAdapter = peripheral.getBluetoothAdatper();

    BLEUtility.unbound(bluetoothDevice);

    // The peripheral's GATT is null before its first connect and after close, so the cache refresh
    // is skipped in those states.
    if (gatt != null) {
      BLEUtility.refreshDeviceCache(gatt);
    }
    // The scan begins when resolve is called, not on subscription, and is stopped only by the
    // doFinally below.
    BluetoothScanner scanner = new BluetoothScanner(context);
    scanner.start();
    scanner.setOnDeviceDiscoveredCallback(new IOnDeviceDiscovered<BluetoothDevice>() {
      @Override
      public void onDeviceDiscovered(BluetoothDevice device) {

      }

      @Override
      public void onDeviceLost(BluetoothDevice device) {

      }

      @Override
      public void onScanFailed(Throwable e) {

      }
    });


    // concat makes the enable run only after the disable has completed, and each has its own 10
    // retries. The scan is stopped once both have ended.
    return Observable.<Object>concat(toggleAdapter(bluetoothAdapter, false, 10), toggleAdapter(bluetoothAdapter, true, 10))
        .doFinally(scanner::stop);

  }

  /**
   * Emits the requested state once the adapter reports it. The map asks the adapter to enable or
   * disable, then compares isEnabled with the target; a mismatch throws, and RetryWithDelay
   * resubscribes, with retryCount and 200 passed as its limit and delay.
   */
  @SuppressLint("MissingPermission")
  public Observable<Boolean> toggleAdapter(BluetoothAdapter adapter, boolean enable, int retryCount) {
    return Observable.just(adapter.isEnabled())
        .map(isEnabled -> {
          if (enable) {
            adapter.enable();
          } else {
            adapter.disable();
          }
          // The enable and disable calls can return before the adapter has changed state, so this
          // check may fail on an early attempt and rely on the retry to read it again.
          if (adapter.isEnabled() != enable) {
            throw new Error("Cannot toggle");
          }
          return enable;
        })
        .retryWhen(new RetryWithDelay(retryCount, 200));
  }
}
