/*
 * Maps integer codes found in a message body to values of any type and back, using two maps kept
 * as mirror images. create builds the encode map by inverting a decode map, while map adds one
 * pair to both maps at once. Decoding reads the whole body as one int through Helper.OpaqueToInt
 * and looks that code up. Encoding looks up the code for a value, has Helper.IntToOpaque write it
 * as four bytes and sends only the byte at index 3.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Converts a raw binary message to a mapped value and back.
 *
 * @param <ResultType> Result type of decoded value
 */
public class UniqMaskConverter<ResultType> implements BodyConverter<ResultType> {

  private static final String TAG = "UniqMaskConverter";
  /**
   * A map that associates a code to a value
   */
  private final Map<Integer, ResultType> decodeMapping;
  /**
   * Reverse of decodeMapping; both maps are stored as given, not copied, and map writes into them.
   */
  private final Map<ResultType, Integer> encodeMapping;

  @RequiresApi(api = 24)
  public static <ResultType> UniqMaskConverter create(Map<Integer, ResultType> decodeMapping) {
    // Collectors.toMap throws IllegalStateException when two codes share one value, so every value
    // in decodeMapping must be distinct.
    return new UniqMaskConverter(
        decodeMapping,
        decodeMapping.entrySet()
            .stream()
            .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey))
    );
  }

  public UniqMaskConverter(
      Map<Integer, ResultType> decode,
      Map<ResultType, Integer> encode) {
    this.decodeMapping = decode;
    this.encodeMapping = encode;
  }

  /**
   * A repeated code or value overwrites its entry in one map but leaves the older pair in the
   * other; for example, map(1, A) then map(2, A) still decodes 1 to A while A encodes to 2.
   * Returns this so that calls can be chained.
   */
  public UniqMaskConverter<ResultType> map(Integer code, ResultType type) {
    this.decodeMapping.put(code, type);
    this.encodeMapping.put(type, code);
    return this;
  }

  /**
   * Scans every entry linearly and returns the value of the first key equal to the code; when
   * nothing matches, it logs an error and returns null.
   */
  public static <ResultType> ResultType decodeFromMap(int code, Map<Integer, ResultType> mapping) {
    for (Map.Entry<Integer, ResultType> entry : mapping.entrySet()) {
      if (code == entry.getKey()) {
        Log.v(TAG, "Found corresponding code: " + entry.getValue());
        return entry.getValue();
      }
    }
    Log.e(TAG, "No matching code for message: " + code);
    return null;
  }

  @Nullable
  public static <T> T decodeFromMap(byte[] bytes, Map<Integer, T> decodeMapping) {
    // A null body returns null without logging anything.
    if (bytes == null) {
      return null;
    }
    int code = Helper.OpaqueToInt(bytes);
    return decodeFromMap(code, decodeMapping);
  }

  @Nullable
  @Override
  public ResultType decode(byte[] bytes) {
    return decodeFromMap(bytes, decodeMapping);
  }

  public Map<Integer, ResultType> getDecodeMapping() {
    return decodeMapping;
  }

  @Override
  public byte[] encode(ResultType resultType) throws Exception {
    return encodeFromMap(resultType, encodeMapping);
  }

  public static <ResultType> byte[] encodeFromMap(
      ResultType resultType,
      Map<ResultType, Integer> encodeMapping) {
    // The lookup uses the value's equals and hashCode; an unmapped value throws InternalError
    // listing the known values instead of producing a body.
    Integer code = encodeMapping.get(resultType);
    if (code == null) {
      throw new InternalError("No mapping for type: " + resultType + " (Available: " + encodeMapping
          .keySet()
          .toString() + ")");
    }
    // Four bytes are produced, but the returned body is always the single byte at index 3.
    byte[] unsigned = Helper.IntToOpaque(code, 4);
    // Keep only the last byte
    return new byte[]{unsigned[3]};
  }


}
