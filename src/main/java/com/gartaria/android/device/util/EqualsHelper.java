/*
 * Null-tolerant equality helpers: every array overload delegates to the matching Arrays.equals,
 * which counts two null arrays as equal and otherwise compares length and then each element, while
 * the Object overload handles a null first argument itself.
 */
package com.gartaria.android.device.util;

import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
public class EqualsHelper {
    public static boolean equals(Object[] a1, Object[] a2) {
        return Arrays.equals(a1, a2);
    }

    public static boolean equals(byte[] a1, byte[] a2) {
        return Arrays.equals(a1, a2);
    }

    public static boolean equals(int[] a1, int[] a2) {
        return Arrays.equals(a1, a2);
    }

    public static boolean equals(short[] a1, short[] a2) {
        return Arrays.equals(a1, a2);
    }

    /**
     * Elements compare as Double.equals does, so NaN matches NaN but 0.0 and -0.0 differ.
     */
    public static boolean equals(double[] a1, double[] a2) {
        return Arrays.equals(a1, a2);
    }

    public static boolean equals(float[] a1, float[] a2) {
        return Arrays.equals(a1, a2);
    }

    public static boolean equals(boolean[] a1, boolean[] a2) {
        return Arrays.equals(a1, a2);
    }

    public static boolean equals(char[] a1, char[] a2) {
        return Arrays.equals(a1, a2);
    }

    public static boolean equals(Object obj1, Object obj2) {
        // Two nulls are equal; null against a non-null value is not.
        if (obj1 == null) {
            return obj2 == null;
        }
        return obj1.equals(obj2);
    }

}
