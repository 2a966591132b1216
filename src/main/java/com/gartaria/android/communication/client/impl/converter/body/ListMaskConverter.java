/*
 * Decodes a bit field into the list of values whose integer masks are fully set in it. The
 * mask-to-value mapping is filled in by map, which returns this so calls can be chained.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListMaskConverter<ResultType> implements BodyConverter<List<ResultType>> {

  HashMap<Integer, ResultType> mapping;

  public ListMaskConverter () {
    mapping = new HashMap<>();
  }
  /**
   * The given map is kept by reference, so later map calls also change the caller's map.
   */
  public ListMaskConverter (HashMap<Integer, ResultType> mapping) {
    this.mapping = mapping;
  }


  public ListMaskConverter<ResultType> map(Integer key, ResultType value) {
    this.mapping.put(key, value);
    return this;
  }

  @Override
  public List<ResultType> decode(byte[] bb) {
    List<ResultType> result = new LinkedList<>();
    int valueToClean = Helper.OpaqueToInt(bb);
    // Results follow HashMap iteration order, not insertion order, and overlapping masks can all
    // match. With masks 1, 2 and 3, a value of 3 yields all three entries, while a value of 2
    // yields only the entry for mask 2.
    for (Map.Entry<Integer, ResultType> entry : this.mapping.entrySet()) {
      Integer key = entry.getKey();
      // A zero mask would match every input, so it is reported only when no bit is set.
      if (key == 0 ? valueToClean == 0 : (valueToClean & key) == key) {
        result.add(entry.getValue());
      }
    }
    return result;
  }

  public HashMap getMapping() {
    return this.mapping;
  }

  @Override
  public byte[] encode(List<ResultType> inObjectValue) throws Exception {
    throw new Error("Not implemented yet");
  }
}
