/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.gartaria.android.device.device.api.service.builder.converter;

public class BlankConverterFactory {
}
