/*
 * Static pass-through that serializes TLV entries into a ByteBuffer with the imported TlvEncoder.
 */
package com.gartaria.android.core.lwm2m.tlv;

import org.eclipse.leshan.tlv.Tlv;
import org.eclipse.leshan.tlv.TlvEncoder;

import java.nio.ByteBuffer;

public class TLVEncoder {
  public static ByteBuffer encode(Tlv[] tlvs) {
    return TlvEncoder.encode(tlvs);
  }
}
