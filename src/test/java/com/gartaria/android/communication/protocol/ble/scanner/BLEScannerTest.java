package com.gartaria.android.communication.protocol.ble.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.gartaria.android.communication.protocol.ble.Constants;
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** BLEScanner over Robolectric's LE scanner shadow. */
@RunWith(RobolectricTestRunner.class)
public class BLEScannerTest {

  /**
   * The scanner is expected to filter by service: of two advertisements, only the one listing
   * Constants.SERVICE_SPP_OVER_LE may be reported.
   */
  @Test
  public void scanReportsTheTapAndSkipsAnotherDevice() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // The adapter must be on, or it has no LE scanner and start() reports a failure, as the second
    // test shows.
    shadowOf(adapter).setEnabled(true);
    BluetoothDevice tap = adapter.getRemoteDevice("00:00:39:AA:BB:03");
    BluetoothDevice other = adapter.getRemoteDevice("11:22:33:44:55:66");
    List<BluetoothDevice> found = new ArrayList<>();
    BLEScanner scanner = new BLEScanner(RuntimeEnvironment.getApplication());
    scanner.setOnDeviceDiscoveredCallback(new IOnDeviceDiscovered<BLEScanner.BLEScanData>() {
      @Override
      public void onDeviceDiscovered(BLEScanner.BLEScanData device) {
        found.add(device.getDevice());
      }

      @Override
      public void onDeviceLost(BLEScanner.BLEScanData device) {
      }

      @Override
      public void onScanFailed(Throwable e) {
        // Any scan failure fails this test.
        throw new AssertionError(e);
      }
    });

    // The shadow hands the advertisements it holds to a scan when it starts, through its filters.
    shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertising(other, UUID.randomUUID()));
    // The other device is added first, so a scanner that reported results without filtering them
    // would fail the check that the first device found is the Tap.
    shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertising(tap, Constants.SERVICE_SPP_OVER_LE));
    scanner.start();
    scanner.stop();

    assertEquals(1, found.size());
    assertEquals(tap, found.get(0));
    // stop() must also end the scan it started on the shadow.
    assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
  }

  @Test
  public void scanThatCannotStartWithTheAdapterOffIsReportedAsFailed() {
    // Off, and no LE scan while off: the adapter has no LE scanner.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
    List<Throwable> failures = new ArrayList<>();
    BLEScanner scanner = new BLEScanner(RuntimeEnvironment.getApplication());
    scanner.setOnDeviceDiscoveredCallback(new IOnDeviceDiscovered<BLEScanner.BLEScanData>() {
      @Override
      public void onDeviceDiscovered(BLEScanner.BLEScanData device) {
      }

      @Override
      public void onDeviceLost(BLEScanner.BLEScanData device) {
      }

      @Override
      public void onScanFailed(Throwable e) {
        failures.add(e);
      }
    });

    scanner.start();

    // Exactly one failure for the one start that could not run.
    assertEquals(1, failures.size());
  }

  /** A scan result whose advertisement lists one 128-bit service UUID (little-endian, as on air). */
  private static ScanResult advertising(BluetoothDevice device, UUID service) {
    // ByteBuffer is big-endian by default, so this gives the most significant byte first; the loop
    // below reverses it.
    byte[] uuid = ByteBuffer.allocate(16)
        .putLong(service.getMostSignificantBits()).putLong(service.getLeastSignificantBits()).array();
    // 3 bytes for the flags structure, 2 for the length and type of the service list, then the 16
    // UUID bytes.
    byte[] record = new byte[5 + 16];
    record[0] = 2; // length of the flags structure
    record[1] = 0x01; // flags
    record[2] = 0x06; // LE general discoverable, BR/EDR not supported
    // 17 = 1 type byte + 16 UUID bytes; a length counts the type but not itself.
    record[3] = 17; // length of the service list
    record[4] = 0x07; // complete list of 128-bit service UUIDs
    for (int i = 0; i < 16; i++) {
      record[5 + i] = uuid[15 - i];
    }
    // RSSI of -60 dBm, timestamp 0 ns.
    return new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0);
  }
}
