/*
 * Checks the byte framing below the client. RequestConverter and ResponseConverter turn Commands
 * and Responses into APDUs and back, and EncryptedFrameConverter wraps a payload for an
 * AES-CBC-128 converter. Each test encodes, checks a few fixed bytes, then decodes and compares
 * the result with its input.
 */
package com.gartaria.android.communication.client.impl.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.request.MethodType;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** TAP frames in APDUs, both ways, and the encrypted frame around them. */
@RunWith(RobolectricTestRunner.class)
public class FrameConverterTest {

  /**
   * A three-byte body shared by the request and response round trips.
   */
  private static final byte[] BODY = {0x2B, 0x30, 0x32};

  @Test
  public void requestRoundTripThroughApdu() throws Exception {
    Command put = new Command(MethodType.PUT, "/3//14", BODY);
    byte[] apdu = new RequestConverter().encode(put);

    assertEquals((byte) 0xA2, apdu[0]);
    assertEquals((byte) 0xDA, apdu[1]);
    // The fifth byte holds the length of what follows the five-byte header; & 0xFF reads it
    // unsigned, so lengths from 128 to 255 still match.
    assertEquals(apdu.length - 5, apdu[4] & 0xFF);
    // Decoding must give back a Command equal to the one encoded.
    assertEquals(put, new RequestConverter().decode(apdu));
  }

  @Test
  public void responseRoundTripThroughApdu() throws Exception {
    byte[] apdu = new ResponseConverter().encode(new Response<>(ResultCode.GARTARIA_205_CONTENT, BODY));

    // A successful response ends with the status word 90 00 after the body.
    assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(apdu, apdu.length - 2, apdu.length));
    Response<?> response = new ResponseConverter().decode(apdu);
    assertEquals(ResultCode.GARTARIA_205_CONTENT, response.codeRet());
    assertArrayEquals(BODY, response.rawBody());
  }

  @Test
  public void apduErrorStatusIsRaised() {
    // A result code and one body byte, then a status word other than 90 00; decode raises
    // InvalidAPDUException instead of returning a Response.
    byte[] apdu = {ResultCode.GARTARIA_205_CONTENT, 0x01, 0x6A, (byte) 0x82};
    assertThrows(InvalidAPDUException.class, () -> new ResponseConverter().decode(apdu));
  }

  @Test
  public void encryptedFrameFillingOneBlockExactlyRoundTrips() throws Exception {
    AesCBC128Converter algo = new AesCBC128Converter();
    algo.setKey("0123456789abcdef".getBytes());
    byte[] payload = {1, 2, 3, 4, 5, 6, 7, 8};

    byte[] encrypted = new EncryptedFrameConverter().encode(payload, algo);

    // An 8-byte payload comes out as exactly one 16-byte AES block, so any framing or padding
    // change that lengthens the output shows up here.
    assertEquals(16, encrypted.length);
    assertArrayEquals(payload, new EncryptedFrameConverter().decode(encrypted, algo));
  }
}
