/*
 * Converts between a bit field and a list of flag values using two maps: mask to value for
 * decoding, and value to mask for encoding. The one-map constructor and map keep these two maps as
 * inverses of each other. Decoding keeps each value whose mask bits are all set in the integer
 * from Helper.OpaqueToInt, and a zero mask matches only a zero value. Encoding ORs together the
 * masks of the given values and writes the result through Helper.IntToOpaque with length 1.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import android.util.Log;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultipleMaskConverter<ResultType> implements BodyConverter<List<ResultType>> {


  private static final String TAG = "UniqMaskConverter";
  final private Map<Integer, ResultType> decodeMapping;
  final private Map<ResultType, Integer> encodeMapping;

  private int length = 1;

  public MultipleMaskConverter(Map<Integer, ResultType> mapping) {
    this.decodeMapping = mapping;
    encodeMapping = new HashMap<>();
    // If two masks map to the same value, the encode map keeps the key of whichever entry this
    // loop reaches last.
    for (Map.Entry<Integer, ResultType> entry : mapping.entrySet()) {
      encodeMapping.put(entry.getValue(), entry.getKey());
    }
  }

  /**
   * Both maps are used as given, and nothing checks that they are inverses of each other.
   */
  public MultipleMaskConverter(Map<Integer, ResultType> decodeMapping, Map<ResultType, Integer> encodeMapping) {
    this.decodeMapping = decodeMapping;
    this.encodeMapping = encodeMapping;
  }


  public MultipleMaskConverter<ResultType> map(Integer key, ResultType value) {
    this.decodeMapping.put(key, value);
    this.encodeMapping.put(value, key);
    return this;
  }


  public static <ResultType> List<ResultType> _decode(byte[] bb, Map<Integer, ResultType> mapping) {
    int value = Helper.OpaqueToInt(bb);
    List<ResultType> result = new LinkedList<>();
    for (Map.Entry<Integer, ResultType> entry : mapping.entrySet()) {

      Integer key = entry.getKey();
      // A zero mask only matches a zero value
      if (key == 0) {
        if (value == 0) {
          Log.v(TAG, "Found corresponding code: " + entry.getValue());
          result.add(entry.getValue());
        }
        continue;
      }
      if ((value & key) == key) {
        Log.v(TAG, "Found corresponding code: " + entry.getValue());
        result.add(entry.getValue());
      }
    }

    return result;
  }

  @Override
  public List<ResultType> decode(byte[] bb) {
    return _decode(bb, decodeMapping);
  }

  public Map<Integer, ResultType> getDecodeMapping() {
    return decodeMapping;
  }

  @Override
  public byte[] encode(List<ResultType> inObjectValue) throws Exception {
    return _encode(inObjectValue, encodeMapping, length);
  }

  public static <ResultType> byte[] _encode(List<ResultType> inObjectValue, Map<ResultType, Integer> mapping, int length) {

    int code = 0;
    for (ResultType type : inObjectValue) {
      // A value missing from the encode map makes get return null, and unboxing that null throws
      // NullPointerException. Example: with mask 1 for A and mask 4 for C, encoding [A, C] gives 1
      // | 4 = 5, and an empty list gives 0.
      code = code | mapping.get(type);
    }
    return Helper.IntToOpaque(code, length);
  }


}
