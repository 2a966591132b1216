package com.gartaria.android.core.converter;

/**
 * Encodes Decoded values into Encoded ones and decodes them back.
 */
public interface EncoderDecoder<Decoded, Encoded> extends Encoder<Decoded, Encoded>, Decoder<Encoded, Decoded> {
}
