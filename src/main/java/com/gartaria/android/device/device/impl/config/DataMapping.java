/*
 * Declares a class with no fields or methods of its own.
 */
package com.gartaria.android.device.device.impl.config;

public class DataMapping {
}
