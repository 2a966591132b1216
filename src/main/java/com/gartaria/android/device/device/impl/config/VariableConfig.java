/*
 * Describes one device variable by id, name, element count and the BodyConverter that turns its
 * bytes into a Java value. Static factories build the common kinds with a default name and a
 * length of one, and Bundle collects these configs. Through GetBodyConverter it exposes the
 * converter, which is null for raw values, so callers must then handle the bytes themselves.
 */
package com.gartaria.android.device.device.impl.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.communication.client.impl.converter.body.BooleanConverter;
import com.gartaria.android.communication.client.impl.converter.body.EnumConverter;
import com.gartaria.android.communication.client.impl.converter.body.FloatConverter;
import com.gartaria.android.communication.client.impl.converter.body.SignedIntegerConverter;
import com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter;
import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;
import com.gartaria.android.device.device.api.GetBodyConverter;

public class VariableConfig<DataType> implements GetBodyConverter<DataType> {

    /**
     * Default naming: FLOAT(7) yields name var_7, length 1 and the shared FloatConverter instance;
     * UINT, INT and BOOLEAN follow the same pattern with their own converters.
     */
    public static VariableConfig<Float> FLOAT(int id) {
        return FLOAT(id, "var_" + id);
    }

    public static VariableConfig<Float> FLOAT(int id, String name) {
        return new VariableConfig<>(id, name, 1, FloatConverter.instance());
    }


    public static VariableConfig<Integer> UINT(int id, String name) {
        return new VariableConfig<>(id, name, 1, UnsignedIntegerConverter.instance());
    }

    public static VariableConfig<Integer> UINT(int id) {
        return UINT(id, "var_" + id);
    }

    public static VariableConfig<Integer> INT(int id) {
        return INT(id, "var_" + id);
    }

    /**
     * Private, like the two-argument BOOLEAN, so outside callers only get the default var_ name
     * for signed integers and booleans.
     */
    private static VariableConfig<Integer> INT(int id, String name) {
        return new VariableConfig<>(id, name, 1, SignedIntegerConverter.instance());
    }

    public static VariableConfig<Boolean> BOOLEAN(int id) {
        return BOOLEAN(id, "var_" + id);
    }

    private static VariableConfig<Boolean> BOOLEAN(int id, String name) {
        return new VariableConfig<>(id, name, 1, BooleanConverter.instance());
    }

    /**
     * EnumType must be an enum that also implements EnumConverter.EnumMapping; each call builds a
     * new EnumConverter for enumClass, unlike the shared instances the other factories use.
     */
    public static <EnumType extends Enum<?> & EnumConverter.EnumMapping> VariableConfig<EnumType> ENUM(int id, Class<EnumType> enumClass, String name) {
        return new VariableConfig<>(id, name, 1, new EnumConverter<>(enumClass));
    }

    public enum Type {
        RAW, UINT8, UINT16, UINT32, FLOAT, INT8, INT16, INT32, BOOLEAN
    }

    @Nullable
    private BodyConverter<DataType> converter;

    @NonNull
    private String name;
    private int id;
    private int length;
    private Type type;
    private Class<?> clazz;
    private int acqFreq;

    /**
     * Passes a null converter, so getBodyConverter returns null for this config and DataType is
     * byte[].
     */
    public static VariableConfig<byte[]> createRawValue(int id) {
        return new VariableConfig<>(id, "var_" + id, 1, null);
    }
    public VariableConfig(int id, @NonNull String name, int length, BodyConverter<DataType> converter) {
        this.id = id;
        this.length = length;
        this.name = name;
        this.converter = converter;
    }

    public @NonNull
    String getName() {
        return this.name;
    }

    @Override
    public EncoderDecoder<DataType, byte[]> getBodyConverter() {
        return converter;
    }

    public int getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public int getAcqFreq() {
        return acqFreq;
    }

    /**
     * Every factory here passes a length of 1, so only configs built with the public constructor
     * and a larger length count as arrays.
     */
    public boolean isArray() {
        return length > 1;
    }

    @Override
    public String toString() {
        return "VariableConfig{" +
                "name='" + name + '\'' +
                ", id=" + id +
                ", length=" + length +
                ", type=" + type +
                ", clazz=" + clazz +
                ", acqFreq=" + acqFreq +
                ", converter=" + converter +
                '}';
    }
}
