/*
 * Stores an enum in a Parcel as its ordinal, or -1 for null, and reads it back by matching that
 * ordinal against the class's constants.
 */
package com.gartaria.android.core.util;

import android.os.Parcel;

public class ParcelableHelper {
    public static <T extends Enum<T>> T readEnum(Parcel in, Class<T> enumClass) {
        int id = in.readInt();
        if (id == -1) {
            return null;
        }
        T[] valuesContainer = enumClass.getEnumConstants();

        for (T value: valuesContainer) {
            if (value.ordinal() == id) {
                return value;
            }
        }
        // An ordinal with no matching constant also yields null.
        return null;
    }

    static public void writeEnum(Parcel out, Enum<?> value) {
        out.writeInt(value != null ? value.ordinal() : -1);
    }
}
