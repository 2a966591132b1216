package com.gartaria.android.communication.protocol.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.core.algo.apdu.APDUStatusCode;
import com.gartaria.android.device.api.protocol.AbstractComProtocol;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;

import java.io.IOException;
import java.util.Arrays;

/**
 * Talks to the Tap's card application over NFC: ISO 14443-4 (IsoDep) APDU exchanges. Each write
 * is one transceive; its answer is kept for the next read.
 */
public class NFCProtocol extends AbstractComProtocol {

    /**
     * AID of the Tap's card application. The AID is not given in this library: this one is a
     * stand-in in the proprietary range (RID starting with F0, ISO 7816-5) and must match the AID
     * the Tap's card application registers.
     */
    private static final byte[] LWM2M_CARD_AID = {(byte) 0xF0, 'L', 'W', 'M', '2', 'M'};

    /**
     * ISO 7816-4 SELECT by AID: CLA 00, INS A4, P1 04 (select by name), P2 00, Lc, AID, Le 00.
     */
    public static final byte[] LWM2M_CARD_AID_BYTES = selectApdu(LWM2M_CARD_AID);

    @NonNull
    private final Tag tag;

    @Nullable
    private IsoDep isoDep;

    @Nullable
    private byte[] lastAnswer;

    public NFCProtocol(@NonNull Tag tag) {
        super();
        this.tag = tag;
    }

    /**
     * The array starts zeroed, so CLA, P2 and Le stay 00. Lc is one byte, so the AID fits in 255
     * bytes. A 6-byte AID gives 5 + 6 + 1 = 12 bytes.
     */
    private static byte[] selectApdu(byte[] aid) {
        byte[] apdu = new byte[6 + aid.length];
        apdu[1] = (byte) 0xA4;
        apdu[2] = 0x04;
        apdu[4] = (byte) aid.length;
        System.arraycopy(aid, 0, apdu, 5, aid.length);
        return apdu;
    }

    @Override
    protected void _connect() throws Exception {
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            throw new IOException("NFC tag does not support IsoDep");
        }
        isoDep.connect();
        // The send timeout is used for every transceive, cast to int.
        isoDep.setTimeout((int) protocolConfiguration.sendTimeoutMillis);
        // The card application must be selected before it takes any command.
        byte[] answer = isoDep.transceive(LWM2M_CARD_AID_BYTES);
        // The status word is the last two bytes. On anything but success the link is closed before
        // throwing, so the tag is not left connected.
        if (answer == null || answer.length < 2
                || !Arrays.equals(Arrays.copyOfRange(answer, answer.length - 2, answer.length), APDUStatusCode.SUCCESSFUL_BYTES)) {
            isoDep.close();
            throw new IOException("Cannot select the card application");
        }
        // isoDep is set only after the select succeeds, so write() fails as not connected until
        // then.
        this.lastAnswer = null;
        this.isoDep = isoDep;
    }

    @Override
    protected void _disconnect() throws Exception {
        IsoDep isoDep = this.isoDep;
        // Cleared before closing, so a write() from now on fails as not connected.
        this.isoDep = null;
        this.lastAnswer = null;
        if (isoDep != null) {
            isoDep.close();
        }
    }

    @Override
    public void write(byte[] data) throws Exception {
        IsoDep isoDep = this.isoDep;
        if (isoDep == null) {
            throw new ProtocolNotConnectedException();
        }
        // Cleared first, so if transceive throws, read() cannot return the previous answer.
        this.lastAnswer = null;
        this.lastAnswer = isoDep.transceive(data);
    }

    @Override
    public byte[] read() throws Exception {
        byte[] answer = this.lastAnswer;
        if (answer == null) {
            throw new IllegalStateException("Call write first");
        }
        // Each answer is handed out once. A second read() without a write() throws.
        this.lastAnswer = null;
        return answer;
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.NFC;
    }
}
