package com.gartaria.android.device.device.impl.model;

/**
 * Has no fields: it takes no bytes on the wire (see readTypes / writeTypes).
 */
public class Types {
}
