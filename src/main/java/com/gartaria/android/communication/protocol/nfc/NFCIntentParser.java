package com.gartaria.android.communication.protocol.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.device.api.protocol.HostProtocol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the tag of an NFC intent and the other links the Tap offers, from the NFC Forum
 * connection handover records of its NDEF message: Bluetooth BR/EDR and LE OOB records give the
 * MAC address, the Wi-Fi Simple Config record gives the SSID. The first such record gives the
 * available protocol.
 */
public class NFCIntentParser {

    /**
     * Lower case, because toMimeType() normalises the record type before the switch compares it.
     */
    static final String MIME_BLUETOOTH_OOB = "application/vnd.bluetooth.ep.oob";
    static final String MIME_BLUETOOTH_LE_OOB = "application/vnd.bluetooth.le.oob";
    static final String MIME_WIFI_WSC = "application/vnd.wfa.wsc";

    /** AD type "LE Bluetooth Device Address" (6 bytes little-endian, then the address type). */
    private static final int AD_TYPE_LE_BLUETOOTH_DEVICE_ADDRESS = 0x1B;
    /** Wi-Fi Simple Config attributes. */
    private static final int WSC_ATTRIBUTE_CREDENTIAL = 0x100E;
    private static final int WSC_ATTRIBUTE_SSID = 0x1045;

    @Nullable
    private final Tag tag;
    @Nullable
    private HostProtocol availableProtocol;
    @Nullable
    private String macAddress;
    @Nullable
    private String ssid;

    /**
     * All records of all messages are parsed in order. A MAC address or SSID is only set while
     * still null, so the first matching record wins and later ones are ignored.
     */
    public NFCIntentParser(@NonNull Intent intent) {
        this.tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        for (NdefMessage message : getNdefMessages(intent)) {
            for (NdefRecord record : message.getRecords()) {
                parseRecord(record);
            }
        }
    }

    @Nullable
    public Tag getTag() {
        return tag;
    }

    @Nullable
    public HostProtocol getAvailableProtocol() {
        return availableProtocol;
    }

    @Nullable
    public String getMacAddress() {
        return macAddress;
    }

    @Nullable
    public String getSSID() {
        return ssid;
    }

    /**
     * The messages the intent carries, or else the one cached on the tag when it was discovered.
     */
    @NonNull
    private List<NdefMessage> getNdefMessages(@NonNull Intent intent) {
        List<NdefMessage> messages = new ArrayList<>();
        // Messages in the intent take precedence. The tag's cached message is used only when the
        // extra is absent, not when it holds no message.
        Parcelable[] raw = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (raw != null) {
            for (Parcelable message : raw) {
                // Entries that are not an NdefMessage are skipped.
                if (message instanceof NdefMessage) {
                    messages.add((NdefMessage) message);
                }
            }
        } else if (tag != null) {
            Ndef ndef = Ndef.get(tag);
            // The cached message is null when the tag held no NDEF message at discovery.
            if (ndef != null && ndef.getCachedNdefMessage() != null) {
                messages.add(ndef.getCachedNdefMessage());
            }
        }
        return messages;
    }

    private void parseRecord(@NonNull NdefRecord record) {
        String mimeType = record.toMimeType();
        byte[] payload = record.getPayload();
        // Records without a MIME type are ignored, such as URI or well-known types, for which
        // toMimeType() gives null.
        if (mimeType == null || payload == null) {
            return;
        }
        switch (mimeType) {
            case MIME_BLUETOOTH_OOB:
                // OOB data length (2 bytes), then the device address, least significant byte first.
                if (payload.length >= 8 && macAddress == null) {
                    macAddress = toMacAddress(payload, 2);
                    setAvailableProtocol(HostProtocol.BLUETOOTH);
                }
                break;
            case MIME_BLUETOOTH_LE_OOB:
                // AD structures: length (type + data), type, data.
                for (int i = 0; i + 1 < payload.length; ) {
                    int length = payload[i] & 0xFF;
                    // A zero length or a structure overrunning the payload ends the scan, so no
                    // structure is read past the end.
                    if (length == 0 || i + 1 + length > payload.length) {
                        break;
                    }
                    // The length counts the type byte, so 7 covers the type and the 6 address
                    // bytes.
                    if ((payload[i + 1] & 0xFF) == AD_TYPE_LE_BLUETOOTH_DEVICE_ADDRESS && length >= 7 && macAddress == null) {
                        macAddress = toMacAddress(payload, i + 2);
                        setAvailableProtocol(HostProtocol.BLE);
                    }
                    // The next structure starts after the length byte and length bytes. For
                    // example, i = 0 and length 8 give i = 9.
                    i += 1 + length;
                }
                break;
            case MIME_WIFI_WSC:
                if (ssid == null) {
                    // The whole payload is searched, including the attributes nested in a
                    // Credential.
                    byte[] value = findWscAttribute(payload, 0, payload.length, WSC_ATTRIBUTE_SSID);
                    if (value != null) {
                        ssid = new String(value, StandardCharsets.UTF_8);
                        setAvailableProtocol(HostProtocol.WIFI);
                    }
                }
                break;
        }
    }

    /**
     * The protocol of the first record that yields a MAC address or SSID stays. Later records may
     * still fill the other field.
     */
    private void setAvailableProtocol(@NonNull HostProtocol protocol) {
        if (availableProtocol == null) {
            availableProtocol = protocol;
        }
    }

    /**
     * Formats the 6 bytes at offset, stored least significant first, as "AA:BB:CC:DD:EE:FF".
     */
    @NonNull
    private static String toMacAddress(@NonNull byte[] data, int offset) {
        StringBuilder sb = new StringBuilder();
        // The bytes are written in reverse, most significant first, so index 5 comes out first.
        for (int i = 5; i >= 0; i--) {
            sb.append(String.format(Locale.US, "%02X", data[offset + i] & 0xFF));
            if (i > 0) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    /**
     * Looks for an attribute in Wi-Fi Simple Config TLVs (type 2 bytes, length 2 bytes, big-endian),
     * also inside the Credential attribute.
     */
    @Nullable
    private static byte[] findWscAttribute(@NonNull byte[] data, int offset, int end, int type) {
        // Each attribute needs a 4-byte header. Fewer trailing bytes end the search.
        while (offset + 4 <= end) {
            // Big-endian: bytes 10 45 give 0x1045.
            int attrType = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
            int length = ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
            int valueStart = offset + 4;
            // An attribute running past end stops the search at this level. Inside a Credential,
            // the outer scan then goes on after it.
            if (valueStart + length > end) {
                return null;
            }
            if (attrType == type) {
                byte[] value = new byte[length];
                System.arraycopy(data, valueStart, value, 0, length);
                return value;
            }
            // A Credential's value is itself a list of attributes, bounded by its own length.
            if (attrType == WSC_ATTRIBUTE_CREDENTIAL) {
                byte[] value = findWscAttribute(data, valueStart, valueStart + length, type);
                if (value != null) {
                    return value;
                }
            }
            offset = valueStart + length;
        }
        return null;
    }
}
