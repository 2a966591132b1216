/*
 * Checks pure codec and helper rules of the core package with fixed inputs and expected outputs.
 * The tests cover hex text, CRC-32 over arrays and buffers, the framing CRC codec, the generic
 * hash, TLV round trips, APDU status words, string join, version order, and waiting for a value
 * that another thread sets.
 */
package com.gartaria.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.gartaria.android.core.algo.apdu.APDUHelper;
import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException;
import com.gartaria.android.core.algo.crc.CRC;
import com.gartaria.android.core.algo.crc.CRCEncoderDecoder;
import com.gartaria.android.core.lwm2m.tlv.TLVDecoder;
import com.gartaria.android.core.lwm2m.tlv.TLVEncoder;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.core.util.KeoComCrypto;
import com.gartaria.android.core.util.StringHelper;
import com.gartaria.android.core.util.SynchronizeHelper;
import com.gartaria.android.core.versionning.GartaRiaVersion;

import org.eclipse.leshan.tlv.Tlv;
import org.eclipse.leshan.tlv.Tlv.TlvType;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** Hex, CRC, hash, TLV, APDU, join, wait and version rules of the core package (no Android class involved). */
public class CoreCodecTest {

  /**
   * Its CRC-32 is the well-known check value 0xCBF43926.
   */
  private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

  @Test
  public void hexTextBothWays() {
    byte[] data = {0x00, 0x7F, (byte) 0x80, (byte) 0xAB, (byte) 0xFF};
    // Output is upper case with two digits per byte, so 0x00 gives "00". Input accepts either
    // case, and a non-hex digit throws.
    assertEquals("007F80ABFF", Helper.ByteArrayToHexString(data));
    assertArrayEquals(data, Helper.HexStringToByteArray("007f80AbFF"));
    assertThrows(IllegalArgumentException.class, () -> Helper.HexStringToByteArray("0G"));
  }

  @Test
  public void crcOfCheckStringFromArrayAndFromBufferPosition() {
    assertEquals(0xCBF43926L, CRC.fromBytes(CHECK));
    ByteBuffer bb = ByteBuffer.wrap("ab123456789cd".getBytes(StandardCharsets.US_ASCII));
    // Starts at "1" after the two leading letters. Reading 9 bytes leaves the position at 2 + 9 =
    // 11, just before "cd".
    bb.position(2);
    assertEquals(0xCBF43926L, CRC.fromBytes(bb, 9));
    assertEquals(11, bb.position());
  }

  @Test
  public void crcEncoderDecoderRefusesBadCrcUnlessSkipped() throws Exception {
    CRCEncoderDecoder crc = new CRCEncoderDecoder();
    byte[] framed = crc.encode(CHECK);
    // The frame is the payload followed by its 4-byte CRC, most significant byte first.
    assertEquals("313233343536373839CBF43926", Helper.ByteArrayToHexString(framed));
    assertArrayEquals(CHECK, crc.decode(framed));

    // Changes the first payload byte so that the trailing CRC no longer matches.
    framed[0] = '0';
    Exception e = assertThrows(Exception.class, () -> crc.decode(framed));
    assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid CRC"));
    crc.skipCrcCheck = true;
    // With the check skipped, decode still strips the 4 CRC bytes and returns the altered payload.
    assertArrayEquals("023456789".getBytes(StandardCharsets.US_ASCII), crc.decode(framed));
  }

  @Test
  public void genericHashIsPbkdf2HmacSha256() throws Exception {
    assertEquals("120FB6CFFCF8B32C43E7225256C4F837A86548C92CCC35480805987CB70BE17B",
        Helper.ByteArrayToHexString(KeoComCrypto.GartaRia_Generic_Hash(256, "password", "salt", 1, 32)));
    // More than one iteration and more than one 32-byte block, as the MQTT relay keys (40 bytes) need.
    assertEquals("348C89DBCBD32B2F32D814B8116E84CF2B17347EBC1800181C4E2A1FB8DD53E1C635518C7DAC47E9",
        Helper.ByteArrayToHexString(KeoComCrypto.GartaRia_Generic_Hash(256,
            "passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 40)));
  }

  @Test
  public void tlvRoundTrip() throws Exception {
    // The instance holds 300 bytes and the multiple resource has id 300. Both are above 255, so
    // the encoder must write lengths and ids wider than one byte.
    Tlv[] tlvs = {new Tlv(TlvType.OBJECT_INSTANCE, new Tlv[]{
        new Tlv(TlvType.RESOURCE_VALUE, null, "on".getBytes(StandardCharsets.US_ASCII), 1),
        new Tlv(TlvType.MULTIPLE_RESOURCE, new Tlv[]{
            new Tlv(TlvType.RESOURCE_INSTANCE, null, new byte[300], 0)}, null, 300)}, null, 0)};
    // As TlvConverter joins them: encode(..).array() one way, decode(wrap(..)) the other.
    byte[] bytes = TLVEncoder.encode(tlvs).array();
    assertArrayEquals(tlvs, TLVDecoder.decode(ByteBuffer.wrap(bytes)));
  }

  @Test
  public void apduStatusWordIsLastTwoBytesAndShortApduIsRefused() throws Exception {
    assertArrayEquals(new byte[]{0x6A, (byte) 0x82},
        APDUHelper.getStatusWord(new byte[]{0x01, 0x02, 0x6A, (byte) 0x82}));
    // A single byte is too short to hold a two-byte status word.
    assertThrows(InvalidAPDUException.class, () -> APDUHelper.getStatusWord(new byte[]{(byte) 0x90}));
  }

  @Test
  public void joinOfNothingIsEmptyAndVersionsCompareByNumber() throws Exception {
    assertEquals("", StringHelper.join(":", new String[0]));
    // As text "1.10" would sort before "1.9"; by number, minor 10 is above 9.
    assertTrue(new GartaRiaVersion(1, 10).isGreaterOrEqual("1.9"));
  }

  @Test
  public void waitForNotNullSeesAValueSetLaterByAnotherThread() throws Exception {
    AtomicReference<String> field = new AtomicReference<>();
    Thread waiter = Thread.currentThread();
    Thread setter = new Thread(() -> {
      // TIMED_WAITING means the test thread is inside waitForNotNull's timed wait, so the value
      // appears only after waiting has begun.
      while (waiter.getState() != Thread.State.TIMED_WAITING) {
        Thread.yield();
      }
      field.set("ready"); // only once the waiter is polling
    });
    setter.setDaemon(true);
    setter.start();
    SynchronizeHelper.waitForNotNull(field, 5000);
    assertEquals("ready", field.get());
  }
}
