/*
 * Converts between enum constants and the byte pattern each constant reports through
 * EnumMapping.getBytes.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.device.api.client.converter.body.BodyConverter;

import java.util.Arrays;

public class EnumConverter<DataType extends Enum<?> & EnumConverter.EnumMapping> implements BodyConverter<DataType> {

  public interface EnumMapping {

    public byte[] getBytes() ;

  }

  final private Class<DataType> clazz;

  public EnumConverter(Class<DataType> inClazz) {
    super();
    clazz = inClazz;
  }


  public enum Test {
  }

  @Override
  public DataType decode(byte[] byteBuffer) {
    // getEnumConstants returns the constants in declaration order, so if two constants share a
    // byte pattern the first one declared wins. A pattern that matches no constant yields null
    // rather than an exception.
    DataType array[] = clazz.getEnumConstants();
    for (DataType candidate: array) {
      if (Arrays.equals(candidate.getBytes(), byteBuffer)) {
        return candidate;
      }
    }

    return null;
  }

  @Override
  public byte[] encode(DataType inObjectValue) throws Exception {
    return inObjectValue.getBytes();
  }

}
