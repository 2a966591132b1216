/*
 * Converts message bodies to and from arrays of Leshan Tlv records by delegating to TLVDecoder and
 * TLVEncoder, behind one lazily created shared instance.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.core.lwm2m.tlv.TLVDecoder;
import com.gartaria.android.core.lwm2m.tlv.TLVEncoder;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

import java.nio.ByteBuffer;

import org.eclipse.leshan.tlv.Tlv;

public class TlvConverter implements BodyConverter<Tlv[]> {
  private static TlvConverter _instance;

  @Override
  public Tlv[] decode(byte[] bytes) throws Exception {
    // The bytes are wrapped without copying, so the decoder reads the caller's array directly; a
    // null array makes ByteBuffer.wrap throw NullPointerException.
    return TLVDecoder.decode(ByteBuffer.wrap(bytes));
  }

  @Override
  public byte[] encode(Tlv[] tlvs) throws Exception {
    // array() hands back the whole backing array of the returned buffer, ignoring its position and
    // limit.
    return TLVEncoder.encode(tlvs).array();
  }

  public static  TlvConverter instance() {
    if (_instance == null) {
      _instance = new TlvConverter();
    }
    return _instance;
  }
}
