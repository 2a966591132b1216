/*
 * Static pass-through that parses a ByteBuffer into TLV entries with the imported TlvDecoder,
 * passing its TlvException on.
 */
package com.gartaria.android.core.lwm2m.tlv;

import org.eclipse.leshan.tlv.Tlv;
import org.eclipse.leshan.tlv.TlvDecoder;
import org.eclipse.leshan.tlv.TlvException;

import java.nio.ByteBuffer;

public class TLVDecoder {
  public static Tlv[] decode(ByteBuffer input) throws TlvException {
    return TlvDecoder.decode(input);
  }
}
