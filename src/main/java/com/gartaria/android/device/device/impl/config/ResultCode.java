/*
 * Defines byte result codes as named static fields; ResultCodeTranslation uses them as the keys
 * for its readable messages.
 */
package com.gartaria.android.device.device.impl.config;

public class ResultCode {
    /**
     * The fields are not final, so they are read at run time; ResultCodeTranslation copies their
     * values into its map once, when it is first initialized, so a later reassignment would not
     * change that map's keys.
     */
    public static byte GARTARIA_200_NO_ERROR = 0;
    public static byte GARTARIA_PENDING = 1;
    public static byte GARTARIA_201_CREATED = (byte)65;
    public static byte GARTARIA_202_DELETED = (byte)66;
    public static byte GARTARIA_204_CHANGED = (byte)68;
    public static byte GARTARIA_205_CONTENT = (byte)69;
    public static byte GARTARIA_206_BUSY = (byte)70;
    /**
     * Casting values above 127 to byte wraps them into the negative range, e.g. (byte)128 is -128
     * and (byte)168 is -88, so compare bytes against these fields, not against int literals like
     * 128, which a byte can never equal.
     */
    public static byte GARTARIA_400_BAD_REQUEST = (byte)128;
    public static byte GARTARIA_401_UNAUTHORIZED = (byte)129;
    public static byte GARTARIA_404_NOT_FOUND = (byte)132;
    public static byte GARTARIA_405_METHOD_NOT_ALLOWED = (byte)133;
    public static byte GARTARIA_406_NOT_ACCEPTABLE = (byte)134;
    public static byte GARTARIA_500_INTERNAL_SERVER_ERROR = (byte)160;
    public static byte GARTARIA_501_NOT_IMPLEMENTED = (byte)161;
    public static byte GARTARIA_503_SERVICE_UNAVAILABLE = (byte)163;
    public static byte GARTARIA_504_NVM_ERROR = (byte)164;
    public static byte GARTARIA_505_UNABLE_TO_CONNECT_TO_TARGET = (byte)165;
    public static byte GARTARIA_506_TARGET_POWER_FAILURE = (byte)166;
    public static byte GARTARIA_507_NVM_FULL = (byte)167;
    public static byte GARTARIA_DEVICE_UNAVAILABLE = (byte)168;

    public static byte GARTARIA_TARGET_PROTOCOL_BUSY = (byte)177;
    public static byte GARTARIA_TARGET_PROTOCOL_ERROR = (byte)176;

    public static byte GARTARIA_TARGET_PROTOCOL_NOT_IMPLEMENTED = (byte)187;

    public static byte GARTARIA_TARGET_PROTOCOL_ABORT = (byte)186;
    public static byte GARTARIA_TARGET_PROTOCOL_INT = (byte)185;
    public static byte GARTARIA_TARGET_PROTOCOL_PARAM = (byte)184;
    public static byte GARTARIA_TARGET_PROTOCOL_LOST_COM = (byte)183;
    public static byte GARTARIA_TARGET_PROTOCOL_COM = (byte)182;
    public static byte GARTARIA_TARGET_PROTOCOL_DATA = (byte)181;
    public static byte GARTARIA_TARGET_PROTOCOL_FORBIDDEN = (byte)180;
    public static byte GARTARIA_TARGET_PROTOCOL_WRONG_PARAM = (byte)179;
    public static byte GARTARIA_TARGET_PROTOCOL_REAL = (byte)178;
}
