package com.gartaria.android.communication.protocol.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import com.gartaria.stubs.TapStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Test glue: the Tap's side of a BLE link under Robolectric's Bluetooth shadows. It offers the
 * Tap's GATT services, takes the packets the app writes, rebuilds each request with the library's
 * BLEPacketBuilder, asks the Tap stand-in for the answer and notifies it back in BLEPacketSplitter
 * packets.
 *
 * <p>The shadow calls the GATT callback at once, inside the call that caused it; the Android stack
 * calls it later, from a binder thread. So this class takes the shadow's calls and hands them on
 * from its own thread, once the thread that made the call has moved on to wait (or at once when
 * that call came from this thread).
 */
public class TapGatt extends BluetoothGattCallback
    implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

  /** Status of a link the peer ended (GATT_CONN_TERMINATE_PEER_USER). */
  public static final int PEER_TERMINATED = 0x13;
  /** Status of a link that failed to come up (GATT_ERROR). */
  public static final int GATT_ERROR = 133;

  public final BluetoothDevice device;
  public final BluetoothGattService bufferService;
  public final BluetoothGattCharacteristic buffer;
  public final BluetoothGattService upgradeService;
  /** Packets the app wrote to the buffer characteristic, in order. */
  public final List<byte[]> packets = new CopyOnWriteArrayList<>();
  /** Requests the Tap rebuilt from those packets, in order. */
  public final List<byte[]> requests = new CopyOnWriteArrayList<>();
  /** When set, the Tap drops the link instead of answering a request. */
  public volatile boolean dropInsteadOfAnswering;
  /** How many connections the Tap refuses with GATT_ERROR before it accepts one. */
  public volatile int refusedConnections;
  /** When set, the Tap drops the link instead of answering the next service discovery. */
  public volatile boolean dropOnDiscovery;
  /** When set, reads and writes complete inside the call that issued them, before it returns. */
  public volatile boolean completesAtOnce;

  private final TapStandIn tap;
  private final List<BluetoothGattService> offered = new ArrayList<>();
  /**
   * Holds one request at a time. It is reset after each complete request.
   */
  private final BLEPacketBuilder request = new BLEPacketBuilder(Constants.MAX_BLE_FRAME_SIZE + 10);
  private final ExecutorService binder;
  /**
   * The thread factory sets this, so later() can tell when it is called from its own thread.
   */
  private volatile Thread binderThread;
  private volatile BluetoothGattCallback app;
  private volatile BluetoothGatt gatt;
  private volatile boolean linkUp;

  /** A Tap at that address, found by the default adapter, which is turned on. */
  public TapGatt(TapStandIn tap, String address) {
    this.tap = tap;
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    // Android's getRemoteDevice takes only upper-case hex addresses.
    device = adapter.getRemoteDevice(address.toUpperCase());
    shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
    // Every connectGatt to this device now comes to onNewGattConnection.
    shadowOf(device).setGattConnectionInterceptor(this);

    // NOTIFY and INDICATE are both offered, so the app can enable either.
    buffer = new BluetoothGattCharacteristic(Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER,
        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
        BluetoothGattCharacteristic.PERMISSION_WRITE);
    // This is the configuration descriptor the app writes to turn notifications on. Clearing it
    // makes that step fail.
    buffer.addDescriptor(new BluetoothGattDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIGURATION_DESC_UUID,
        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    bufferService = new BluetoothGattService(Constants.SERVICE_SPP_OVER_LE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    bufferService.addCharacteristic(buffer);

    // App info: firmware 1.9 in bytes 2 and 3, which has notifications.
    BluetoothGattCharacteristic appInfo = new BluetoothGattCharacteristic(Constants.CHARACTERISTIC_UPGRADE_APP_INFO,
        BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
    appInfo.setValue(new byte[] {0, 0, BLEUtility.BLE_NOTIF_MAJOR, BLEUtility.BLE_NOTIF_MINOR});
    upgradeService = new BluetoothGattService(Constants.SERVICE_UPGRADE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    upgradeService.addCharacteristic(appInfo);

    offered.add(bufferService);
    offered.add(upgradeService);
    // One thread keeps the callbacks in order. As a daemon, it cannot keep the JVM alive.
    binder = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, "TapGatt binder");
      t.setDaemon(true);
      binderThread = t;
      return t;
    });
  }

  /** The Tap does not offer that service. */
  public TapGatt without(BluetoothGattService service) {
    // Call this before the app connects, because the offered services are added at connection
    // time.
    offered.remove(service);
    return this;
  }

  /** The GATT the app connected with last. */
  public BluetoothGatt gatt() {
    return gatt;
  }

  /** Stops handing on callbacks. */
  public void close() {
    binder.shutdownNow();
  }

  // The app connects: the Tap accepts at once.
  @Override
  public void onNewGattConnection(BluetoothGatt newGatt) {
    gatt = newGatt;
    ShadowBluetoothGatt shadow = shadowOf(newGatt);
    // This class puts itself between the shadow and the app's callback, so every callback passes
    // through here first.
    app = shadow.getGattCallback();
    shadow.setGattCallback(this);
    // Each refusal uses up one count. A refused link is never marked up, so no later disconnection
    // is reported for it.
    if (refusedConnections > 0) {
      refusedConnections--;
      later(() -> app.onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED));
      return;
    }
    for (BluetoothGattService service : offered) {
      shadow.addDiscoverableService(service);
    }
    shadow.allowCharacteristicNotification(buffer);
    linkUp = true;
    // The device shows as connected to BluetoothManager until linkDown resets the manager shadow.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class))
        .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
    newGatt.connect(); // the shadow marks the link up and reports STATE_CONNECTED
  }

  @Override
  public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
      if (!linkUp) {
        return; // already down: Android reports it once
      }
      linkDown();
    }
    later(() -> app.onConnectionStateChange(g, status, newState));
  }

  @Override
  public void onServicesDiscovered(BluetoothGatt g, int status) {
    // This is a one-shot, so the next connect discovers services normally.
    if (dropOnDiscovery) {
      dropOnDiscovery = false;
      linkDown();
      later(() -> app.onConnectionStateChange(g, PEER_TERMINATED, BluetoothProfile.STATE_DISCONNECTED));
      return;
    }
    later(() -> app.onServicesDiscovered(g, status));
  }

  @Override
  public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
    atOnceOrLater(() -> app.onCharacteristicRead(g, c, value, status));
  }

  @Override
  public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
    atOnceOrLater(() -> app.onDescriptorWrite(g, d, status));
  }

  @Override
  public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
    // Copied because the next packet written overwrites the characteristic's value, possibly
    // before receive runs.
    byte[] packet = c.getValue().clone();
    later(() -> receive(packet)); // before the next packet, which a write completed at once sends
    atOnceOrLater(() -> app.onCharacteristicWrite(g, c, status));
  }

  /** One packet of a request: once the packet at offset 0 is in, the Tap answers. */
  private void receive(byte[] packet) {
    packets.add(packet);
    request.append(packet);
    if (!request.hasAllChunks()) {
      return;
    }
    byte[] frame = request.getData();
    // The checksum is read before reset clears the builder. A request with a bad checksum gets no
    // answer at all.
    boolean valid = request.isChecksumValid();
    request.reset();
    if (!valid) {
      return;
    }
    // The request is recorded before any drop, so tests can count it either way.
    requests.add(frame);
    if (dropInsteadOfAnswering) {
      linkDown();
      later(() -> app.onConnectionStateChange(gatt, PEER_TERMINATED, BluetoothProfile.STATE_DISCONNECTED));
      return;
    }
    byte[] answer;
    try {
      answer = tap.answer(frame);
    } catch (Exception e) {
      throw new IllegalStateException("The stand-in cannot answer", e);
    }
    // The reply uses a fresh BLEConfig's packet length. Changing the app's protocol config does
    // not change the replies.
    for (byte[] chunk : BLEPacketSplitter.wrapWithChecksum(answer, new BLEConfig().maxPacketLengthWithoutOffset)
        .getChunks()) {
      // Each packet is its own task, so the app gets one notification per packet, in order. The
      // value is set before the callback sees it.
      later(() -> {
        buffer.setValue(chunk);
        app.onCharacteristicChanged(gatt, buffer, chunk);
      });
    }
  }

  private void linkDown() {
    linkUp = false;
    ShadowBluetoothManager.reset();
  }

  private void atOnceOrLater(Runnable callback) {
    // This runs the callback on the issuing thread before its read or write call returns, which is
    // earlier than the caller expects.
    if (completesAtOnce) {
      callback.run();
    } else {
      later(callback);
    }
  }

  private void later(Runnable callback) {
    // Captured here, because inside the task currentThread is the binder thread.
    Thread issuer = Thread.currentThread();
    binder.execute(() -> {
      // Waits at most 2 s for the issuer to block. After that the callback runs anyway.
      long deadline = System.nanoTime() + 2_000_000_000L;
      // A call from the binder thread itself needs no wait. Its callback simply runs as the next
      // task.
      while (issuer != binderThread && System.nanoTime() < deadline) {
        Thread.State state = issuer.getState();
        // Waiting means the issuer is parked, most likely for this callback. Terminated means it
        // never will park. Runnable or blocked keeps polling.
        if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING
            || state == Thread.State.TERMINATED) {
          break;
        }
        try {
          Thread.sleep(1);
        } catch (InterruptedException e) {
          // close() interrupts the wait, and the callback is dropped.
          return;
        }
      }
      callback.run();
    });
  }
}
