package com.gartaria.android.device.device.impl.factory;

import static com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.DEVICE_CREATED;
import static com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.ENABLING_ENCRYPTION;
import static com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.ENCRYPTION_ENABLED;
import static com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.NFC_CONNECTION_SUCCESSFUL;
import static com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.NFC_PAIRING_SUCCESSFUL;
import static com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.READ_NFC_TAG;
import static com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.START_NFC_CONNECTION;
import static com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.START_SWITCH_TO_PREFERED_PROTOCOl;
import static com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.SWITCH_TO_PREFERED_PROTOCOL_ERROR;
import static com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType.SWITCH_TO_PREFERED_PROTOCOL_SUCCESS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.gartaria.android.communication.client.impl.converter.body.StringConverter;
import com.gartaria.android.communication.protocol.ble.BLEProtocol;
import com.gartaria.android.communication.protocol.bluetooth.BTProtocol;
import com.gartaria.android.communication.protocol.bluetooth.TapRfcomm;
import com.gartaria.android.communication.protocol.nfc.NFCProtocolFactory;
import com.gartaria.android.communication.protocol.nfc.ShadowTapIsoDep;
import com.gartaria.android.communication.protocol.socket.wifi.TapWifi;
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocol;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.NfcPairingException;
import com.gartaria.android.device.device.impl.manager.DeviceManager;
import com.gartaria.android.device.device.impl.manager.RequiredInfo;
import com.gartaria.stubs.TapStandIn;

import io.reactivex.observers.TestObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * NFCIntentDeviceFactory: a Tap tapped with the phone, its tag read from the NFC intent, then the
 * link its tag offers. The Tap is the stand-in: over NFC through IsoDep, Bluetooth through the
 * RFCOMM socket's pipes, Wi-Fi over TCP on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTapIsoDep.class)
public class NFCIntentDeviceFactoryTest {

  /**
   * The Bluetooth tests check that the device ends on exactly this string, so it must stay in the
   * colon-separated upper-case form that getAddress gives back.
   */
  private static final String MAC = "00:11:22:AA:BB:CC";
  /** MAC, least significant byte first, as Bluetooth OOB data holds it. */
  private static final byte[] MAC_LSB_FIRST = {(byte) 0xCC, (byte) 0xBB, (byte) 0xAA, 0x22, 0x11, 0x00};

  /**
   * Robolectric's application context, passed to create and used to fetch the BluetoothManager.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private TapStandIn tap;
  /**
   * Set only by the test that serves RFCOMM; tearDown stops it only when non-null.
   */
  private ShadowBluetoothSocket rfcomm;

  @Before
  public void setUp() throws Exception {
    tap = RequiredInfo.standIn();
    ShadowTapIsoDep.tap = tap;
  }

  @After
  public void tearDown() throws Exception {
    // create registers into the process-wide default manager, so clearing it keeps one test's
    // device from being found by the next.
    DeviceManager.getDefaultInstance().clear();
    ShadowTapIsoDep.tap = null;
    tap.stop();
    if (rfcomm != null) {
      TapRfcomm.stop(rfcomm);
    }
  }

  @Test
  public void aTagWithNoOtherLinkGivesADeviceOnNfc() throws Exception {
    // The boolean flags are passed as they stand; with this combination no pairing or encryption
    // events appear.
    NFCIntentDeviceFactory factory = new NFCIntentDeviceFactory(intent(), true, false, false, true);
    // Subscribing before create records every event the call emits; only the ids are kept so the
    // sequence can be compared as a whole.
    TestObserver<NFCIntentDeviceFactory.EventType> ids = factory.getEventStreams().map(e -> e.id).test();

    GartaRiaDevice device = factory.create(context);

    // With no NDEF record offering another link, no switch events appear between the NFC
    // connection and DEVICE_CREATED.
    ids.assertValues(READ_NFC_TAG, START_NFC_CONNECTION, NFC_CONNECTION_SUCCESSFUL, DEVICE_CREATED);
    assertEquals(HostProtocol.NFC, device.getCurrentProtocol().getType());
    assertEquals(RequiredInfo.SERIAL, device.getSerialNumber());
    // create registers the device in the default manager under its serial number.
    assertSame(device, DeviceManager.getDefaultInstance().get(RequiredInfo.SERIAL));
  }

  @Test
  public void pairsThenEncryptsOverNfc() throws Exception {
    tap.addUser("admin", 1, "pin"); // the Tap's auth side: scram/initialize gives the key
    // This flag combination makes the factory pair and then enable encryption over NFC before
    // DEVICE_CREATED.
    NFCIntentDeviceFactory factory = new NFCIntentDeviceFactory(intent(), false, true, true, false);
    TestObserver<NFCIntentDeviceFactory.EventType> ids = factory.getEventStreams().map(e -> e.id).test();

    GartaRiaDevice device = factory.create(context);

    ids.assertValues(READ_NFC_TAG, START_NFC_CONNECTION, NFC_CONNECTION_SUCCESSFUL,
        NFC_PAIRING_SUCCESSFUL, ENABLING_ENCRYPTION, ENCRYPTION_ENABLED, DEVICE_CREATED);
    assertTrue(device.isEncryptionEnabled());
    assertArrayEquals(tap.sessionKey(), device.getSessionKey());
    // Reading the serial through the device's service shows requests still work once encryption is
    // on.
    assertEquals(RequiredInfo.SERIAL, device.service.device.getSerialNumber().get());
  }

  @Test
  public void aWifiTagJoinsTheTapsNetworkAndSwitchesToIt() throws Exception {
    tap.startTcp(WIFIProtocol.TAP_TCP_PORT);
    tap.put("/1024//16", StringConverter.instance().encode("wep-key-42"));
    // The phone starts on a different network, so the factory has to join the network named in the
    // WSC record.
    TapWifi.onNetwork("Home");
    // Filled with the configuration the factory joins with; read only after create.
    AtomicReference<WifiConfiguration> joined = TapWifi.joinWhenEnabled();
    NFCIntentDeviceFactory factory = new NFCIntentDeviceFactory(
        intent(NdefRecord.createMime("application/vnd.wfa.wsc", wsc("Tap-0042"))), true, false, false, false);
    TestObserver<NFCIntentDeviceFactory.EventType> ids = factory.getEventStreams().map(e -> e.id).test();

    GartaRiaDevice device = factory.create(context);

    // The two switch events sit between the NFC connection and DEVICE_CREATED.
    ids.assertValues(READ_NFC_TAG, START_NFC_CONNECTION, NFC_CONNECTION_SUCCESSFUL,
        START_SWITCH_TO_PREFERED_PROTOCOl, SWITCH_TO_PREFERED_PROTOCOL_SUCCESS, DEVICE_CREATED);
    // WifiConfiguration holds plain SSID and key strings wrapped in double quotes, hence the
    // escaped quotes.
    assertEquals("\"Tap-0042\"", joined.get().SSID);
    assertEquals("\"wep-key-42\"", joined.get().preSharedKey);
    WIFIProtocol wifi = (WIFIProtocol) device.getCurrentProtocol();
    assertEquals("127.0.0.1", wifi.getAddress().getHostString());
    assertEquals(RequiredInfo.SERIAL, device.service.device.getSerialNumber().get());
  }

  @Test
  public void aBluetoothTagSwitchesToRfcomm() throws Exception {
    rfcomm = TapRfcomm.serve(tap, MAC);
    NFCIntentDeviceFactory factory = new NFCIntentDeviceFactory(
        intent(NdefRecord.createMime("application/vnd.bluetooth.ep.oob", btOob())), true, false, false, false);

    GartaRiaDevice device = factory.create(context);

    // The address is rebuilt from the reversed bytes in btOob: CC BB AA 22 11 00 read back to
    // front gives 00:11:22:AA:BB:CC.
    assertEquals(MAC, ((BTProtocol) device.getCurrentProtocol()).getBluetoothDevice().getAddress());
    // The device must be connected over the switched link, not merely hold it.
    assertTrue(device.isConnected());
    assertEquals(RequiredInfo.SERIAL, device.service.device.getSerialNumber().get());
  }

  @Test
  public void aBleTagSwitchesToBle() throws Exception {
    // The BLE path needs the Bluetooth connect and scan permissions, granted here on the shadow
    // application.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    BluetoothManager manager = context.getSystemService(BluetoothManager.class);
    BluetoothDevice tapDevice = manager.getAdapter().getRemoteDevice(MAC);
    // Registers the Tap's MAC with the shadow manager as a connected GATT device so the BLE
    // protocol can reach it.
    shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, tapDevice);
    // LE OOB: LE role, then the LE device address (6 bytes LSB first, then its type).
    ByteArrayOutputStream le = new ByteArrayOutputStream();
    le.write(new byte[] {0x02, 0x1C, 0x00, 0x08, 0x1B});
    // Same reversed MAC as in btOob; the assertion below must read it back as MAC.
    le.write(MAC_LSB_FIRST);
    le.write(0x00);
    NFCIntentDeviceFactory factory = new NFCIntentDeviceFactory(
        intent(NdefRecord.createMime("application/vnd.bluetooth.le.oob", le.toByteArray())), true, false, false, false);

    GartaRiaDevice device = factory.create(context);

    // The cast fails unless the factory switched to BLE.
    BLEProtocol ble = (BLEProtocol) device.getCurrentProtocol();
    assertEquals(MAC, ble.getBluetoothDevice().getAddress());
    assertTrue(device.isConnected());
  }

  @Test
  public void aFailedSwitchFallsBackToNfcWhenAsked() throws Exception {
    // RFCOMM connections to MAC fail with this IOException, so the switch to Bluetooth cannot
    // succeed.
    TapRfcomm.refuse(MAC, new IOException("Tap out of reach"));
    NFCIntentDeviceFactory factory = new NFCIntentDeviceFactory(
        intent(NdefRecord.createMime("application/vnd.bluetooth.ep.oob", btOob())), true, false, false, false);
    // With fallback on, the failure becomes an error event and the device stays on NFC, where the
    // next test, without the flag, sees create throw.
    factory.setSwitchBackToNFCProtocolOnError(true);
    TestObserver<NFCIntentDeviceFactory.EventType> ids = factory.getEventStreams().map(e -> e.id).test();

    GartaRiaDevice device = factory.create(context);

    // SWITCH_TO_PREFERED_PROTOCOL_ERROR takes the place of the success event, and DEVICE_CREATED
    // still follows.
    ids.assertValues(READ_NFC_TAG, START_NFC_CONNECTION, NFC_CONNECTION_SUCCESSFUL,
        START_SWITCH_TO_PREFERED_PROTOCOl, SWITCH_TO_PREFERED_PROTOCOL_ERROR, DEVICE_CREATED);
    assertEquals(HostProtocol.NFC, device.getCurrentProtocol().getType());
    // The serial still reads, so the NFC link stays usable after the failed switch.
    assertEquals(RequiredInfo.SERIAL, device.service.device.getSerialNumber().get());
  }

  @Test
  public void aFailedSwitchThrowsByDefault() throws Exception {
    TapRfcomm.refuse(MAC, new IOException("Tap out of reach"));
    NFCIntentDeviceFactory factory = new NFCIntentDeviceFactory(
        intent(NdefRecord.createMime("application/vnd.bluetooth.ep.oob", btOob())), true, false, false, false);

    // Without setSwitchBackToNFCProtocolOnError the failed switch escapes create as this
    // exception.
    NFCIntentDeviceFactory.CannotSwitchProtocolException e =
        assertThrows(NFCIntentDeviceFactory.CannotSwitchProtocolException.class, () -> factory.create(context));

    // The exception names the protocol it tried, Bluetooth here, and keeps the IOException given
    // to refuse as its cause.
    assertEquals(HostProtocol.BLUETOOTH, e.getProtocolType());
    assertEquals("Tap out of reach", e.getCause().getMessage());
  }

  @Test
  public void anIntentWithoutTagIsRefused() {
    // The intent has an action but no EXTRA_TAG, so there is no tag to open.
    NFCIntentDeviceFactory factory = new NFCIntentDeviceFactory(
        new Intent(NfcAdapter.ACTION_TECH_DISCOVERED), true, false, false, false);
    TestObserver<NFCIntentDeviceFactory.EventType> ids = factory.getEventStreams().map(e -> e.id).test();

    assertThrows(IllegalArgumentException.class, () -> factory.create(context));
    // The refusal comes before READ_NFC_TAG, so not even the first event is emitted.
    ids.assertNoValues();
  }

  @Test
  public void aPairingAnsweredWithAnotherStatusFails() throws Exception {
    // Connected to the Tap's card application; then the card in the field no longer has it.
    GartaRiaDevice device = GartaRiaDevice.fromProtocol(
        new NFCProtocolFactory(ShadowTapIsoDep.isoDepTag()).create(context));
    // Connected straight from the protocol factory, bypassing NFCIntentDeviceFactory, so only
    // nfcPairing is under test.
    device.connect();
    // Changed after connecting, so the pairing gets a status other than the expected one, reported
    // as INVALID_TAP_RESPONSE.
    tap.cardAid = new byte[] {(byte) 0xA0, 0, 0, 0, 3};

    NfcPairingException e = assertThrows(NfcPairingException.class, device::nfcPairing);

    assertEquals(NfcPairingException.Code.INVALID_TAP_RESPONSE, e.getCode());
    // The message ends with the card's status as four hex digits; upper-casing makes the check
    // independent of hex case, and the message is shown if it fails.
    assertTrue(e.getMessage(), e.getMessage().toUpperCase().endsWith("6A82"));
  }

  @Test
  public void aWifiTapWithNoIpCannotSwitch() throws Exception {
    // The key is present, so the failure below comes from the empty /1024//35 value alone.
    tap.put("/1024//16", StringConverter.instance().encode("wep-key-42"))
        .put("/1024//35", new byte[0]); // not on any network: no host name
    NFCIntentDeviceFactory factory = new NFCIntentDeviceFactory(
        intent(NdefRecord.createMime("application/vnd.wfa.wsc", wsc("Tap-0042"))), true, false, false, false);

    NFCIntentDeviceFactory.CannotSwitchProtocolException e =
        assertThrows(NFCIntentDeviceFactory.CannotSwitchProtocolException.class, () -> factory.create(context));

    // The error names Wi-Fi and wraps InvalidWifiConfigurationException rather than a socket
    // error.
    assertEquals(HostProtocol.WIFI, e.getProtocolType());
    assertTrue(e.getCause() instanceof NFCIntentDeviceFactory.InvalidWifiConfigurationException);
  }

  /** The intent Android gives for a tapped Tap: its tag, and the NDEF records it carries. */
  private static Intent intent(NdefRecord... records) {
    Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
    intent.putExtra(NfcAdapter.EXTRA_TAG, ShadowTapIsoDep.isoDepTag());
    // No records means no EXTRA_NDEF_MESSAGES at all, not an empty message; this is the tag-only
    // case of the first test.
    if (records.length > 0) {
      intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(records)});
    }
    return intent;
  }

  /** Bluetooth BR/EDR OOB data: its length (2 bytes, LSB first), then the address. */
  private static byte[] btOob() {
    // Eight bytes: two of length and six of address; the length counts the whole block, so oob[0]
    // is 8 and oob[1] stays 0.
    byte[] oob = new byte[8];
    oob[0] = 8;
    // The address goes at offset 2, right after the length.
    System.arraycopy(MAC_LSB_FIRST, 0, oob, 2, 6);
    return oob;
  }

  /** A Wi-Fi Simple Config token: Version, then a Credential holding network index and SSID. */
  private static byte[] wsc(String ssid) throws IOException {
    // The length written below is this byte count, not the character count.
    byte[] name = ssid.getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream credential = new ByteArrayOutputStream();
    // Each attribute is a two-byte type, a two-byte length and the value; this one holds a single
    // byte.
    credential.write(new byte[] {0x10, 0x26, 0, 1, 1});
    // The length's high byte is fixed at 0, so only SSIDs up to 255 bytes fit; for "Tap-0042" it
    // is 8.
    credential.write(new byte[] {0x10, 0x45, 0, (byte) name.length});
    credential.write(name);
    ByteArrayOutputStream token = new ByteArrayOutputStream();
    // The token starts with its own one-byte attribute before the credential.
    token.write(new byte[] {0x10, 0x4A, 0, 1, 0x10});
    // The credential's length comes from the bytes already written: 5 + 4 + 8 = 17 for "Tap-0042".
    token.write(new byte[] {0x10, 0x0E, 0, (byte) credential.size()});
    // Appended after its header, so the header's length matches exactly what follows.
    credential.writeTo(token);
    return token.toByteArray();
  }
}
