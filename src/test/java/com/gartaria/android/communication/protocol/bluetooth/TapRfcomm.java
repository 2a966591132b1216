package com.gartaria.android.communication.protocol.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.gartaria.stubs.TapStandIn;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Test glue: Robolectric gives every Bluetooth device one shared RFCOMM socket whose streams are
 * pipes; the Tap stand-in serves the other end of them on its own thread.
 */
public final class TapRfcomm {

  private TapRfcomm() {}

  /** Grants the Bluetooth permissions and returns the shadow of the socket the Tap answers on. */
  public static ShadowBluetoothSocket serve(TapStandIn tap, String mac) throws IOException {
    // The protocol gets this same socket for the device, so what the Tap does on this shadow is
    // what the phone sees.
    ShadowBluetoothSocket shadow = Shadow.extract(socket(mac));
    Thread thread = new Thread(
        () -> tap.serveLink(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()), "Tap RFCOMM");
    // Daemon, so a Tap still blocked on reading cannot keep the test JVM alive.
    thread.setDaemon(true);
    thread.start();
    return shadow;
  }

  /** The Tap is out of reach: connecting the socket fails with cause. */
  public static void refuse(String mac, IOException cause) throws IOException {
    BluetoothSocket socket = socket(mac);
    ShadowBluetoothSocket shadow = Shadow.extract(socket);
    shadow.setConnectException(cause);
    socket.close();
  }

  private static BluetoothSocket socket(String mac) throws IOException {
    // Granted on every call because Robolectric gives each test a fresh application.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        .createRfcommSocketToServiceRecord(UUID.randomUUID());
  }

  /** Ends the Tap's side: its thread stops reading. */
  public static void stop(ShadowBluetoothSocket shadow) throws IOException {
    // Closing the sink ends the Tap's reads.
    shadow.getOutputStreamSink().close();
  }
}
