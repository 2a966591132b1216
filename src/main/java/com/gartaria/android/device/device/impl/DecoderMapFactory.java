/*
 * Builds the table that maps device resource paths to the converters used to decode their values.
 * The converters are static, shared objects. `create` rebuilds a fresh `DecoderMap` each time it
 * is called and stores it as the shared instance.
 */
package com.gartaria.android.device.device.impl;

import com.gartaria.android.communication.client.impl.converter.body.ByteArrayToVersionString;
import com.gartaria.android.communication.client.impl.converter.body.GartaRiaVersionConverter;
import com.gartaria.android.communication.client.impl.converter.body.ListMaskConverter;
import com.gartaria.android.communication.client.impl.converter.body.SignedIntegerConverter;
import com.gartaria.android.communication.client.impl.converter.body.StringConverter;
import com.gartaria.android.communication.client.impl.converter.body.UniqMaskConverter;
import com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter;
import com.gartaria.android.device.device.api.service.builder.DecoderMap;
import com.gartaria.android.device.device.impl.model.TargetProtocol;

public class DecoderMapFactory {

    public static StringConverter stringDecoder = new StringConverter();
    public static SignedIntegerConverter signedIntegerDecoder = new SignedIntegerConverter();
    public static UniqMaskConverter<TargetProtocol> targetProtocol;
    public static ListMaskConverter<TargetProtocol> targetAvailableProtocols;
    public static GartaRiaVersionConverter gartariaVersion = new GartaRiaVersionConverter();
    public static UnsignedIntegerConverter unsignedIntegerDecoder = new UnsignedIntegerConverter();
    public static ByteArrayToVersionString byteArrayToVersionString = new ByteArrayToVersionString();

    /**
     * Starts as an empty map, so `instance()` returns it with no paths mapped until `create()` has
     * run.
     */
    static DecoderMap instance = new DecoderMap();

    /**
     * Each call allocates a new map and replaces `instance`, so holders of an earlier map keep
     * their old copy.
     */
    public static DecoderMap create() {
        instance = new DecoderMap();

        instance.map("/3//0", stringDecoder);
        instance.map("/3//1", stringDecoder);
        instance.map("/3//2", stringDecoder);
        instance.map("/3//3", stringDecoder);
        instance.map("/3//6", signedIntegerDecoder);
        instance.map("/3//10",signedIntegerDecoder);
        instance.map("/3//11",signedIntegerDecoder);
        instance.map("/1027//6",signedIntegerDecoder);
        instance.map("/5//5", signedIntegerDecoder);

        return instance;
    }

    /**
     * The null check only matters if `instance` is set to null; otherwise this returns the current
     * map as is.
     */
    public static DecoderMap instance(){
        if(instance == null) {
            instance = create(); }
        return instance;
    }

}
