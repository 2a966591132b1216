package com.gartaria.android.communication.protocol.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.gartaria.stubs.TapStandIn;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test glue: Robolectric's ShadowIsoDep only replays scripted answers, so this one hands each
 * APDU the phone transceives to the Tap stand-in in the field.
 */
@Implements(IsoDep.class)
public class ShadowTapIsoDep extends ShadowIsoDep {

  /** The Tap the tag belongs to. */
  public static volatile TapStandIn tap;

  @Implementation
  @Override
  protected byte[] transceive(byte[] data) throws IOException {
    try {
      // A null tap throws NullPointerException here, which the catch below also turns into
      // IOException.
      return tap.answerFrame(data);
    } catch (Exception e) {
      throw new IOException("Tap cannot answer", e);
    }
  }

  /** A tag offering ISO-DEP, as NFC service builds it (hidden Tag.createMockTag). */
  public static Tag isoDepTag() {
    // The id, technology and extras arrays run in parallel: one ISO_DEP entry with its one bundle.
    return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
        ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
        ClassParameter.from(int[].class, new int[] {TagTechnology.ISO_DEP}),
        ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
        ClassParameter.from(long.class, 0L));
  }
}
