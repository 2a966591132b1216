/*
 * Defines the one-byte result codes that lead every device response, grouped by range: 0 and 0x41
 * to 0x46 for the named success codes and busy, 0x80 for request errors, 0xA0 for server errors,
 * 0xB0 to 0xBB for target protocol codes, 0xC1 to 0xC8, and 0xD1 to 0xD3. In each numbered name,
 * the value is hundreds times 32 plus the last digits: 205 gives 2*32+5 = 69, and 404 gives 4*32+4
 * = 0x84.
 */
package com.gartaria.android.device.api.client.response;

public interface ResultCode {
  /**
   * Zero is the plain success code used by Response.SUCCESS.
   */
  byte  GARTARIA_NO_ERROR = (byte)0;
  byte  GARTARIA_201_CREATED = (byte)65;
  byte  GARTARIA_202_DELETED = (byte)66;
  byte  GARTARIA_204_CHANGED = (byte)68;
  byte  GARTARIA_205_CONTENT = (byte)69; // Get
  byte  GARTARIA_206_BUSY = (byte)70;

  /**
   * Casting 0x80 and above to byte wraps to negative values: 0x80 is stored as -128 and 0xA0 as
   * -96, which is the number DeviceResponseError prints.
   */
  byte   GARTARIA_400_BAD_REQUEST = (byte)0x80;
  byte   GARTARIA_401_UNAUTHORIZED = (byte)0x81;
  byte   GARTARIA_404_NOT_FOUND = (byte)0x84;
  byte   GARTARIA_405_METHOD_NOT_ALLOWED = (byte)0x85;
  byte   GARTARIA_406_NOT_ACCEPTABLE = (byte)0x86;

  byte   GARTARIA_500_INTERNAL_SERVER_ERROR = (byte)0xA0;
  // Raised when resource is not yet implemented
  byte   GARTARIA_501_NOT_IMPLEMENTED = (byte)0xA1;
  byte   GARTARIA_503_SERVICE_UNAVAILABLE = (byte)0xA3;
  // Raised when writing into NVM failed
  byte   GARTARIA_504_NVM_ERROR = (byte)0xA4;
  byte   GARTARIA_505_UNABLE_TO_CONNECT_TO_TARGET = (byte)0xA5;
  byte   GARTARIA_506_TARGET_POWER_FAILURE = (byte)0xA6;
  byte   GARTARIA_507_NVM_FULL = (byte)0xA7;

  byte   GARTARIA_DISCONNECTED = (byte)0xC1;
  byte   GARTARIA_NO_ADAPTER_AVAILABLE = (byte)0xC2;
  byte   GARTARIA_PROTOCOL_ERROR = (byte)0xC3;
  byte   GARTARIA_INTERNAL_ERROR = (byte)0xC4;
  byte   GARTARIA_WRONG_PARAMETER = (byte)0xC5;
  byte   GARTARIA_STATUS_UNKNOWN = (byte)0xC6;
  byte   GARTARIA_NO_MANAGER_AVAILABLE = (byte)0xC7;
  byte   GARTARIA_TIME_OUT = (byte)0xC8;

  // Pending
  byte GARTARIA_PENDING = (byte)0x01;

  // Target protocol errors
  byte GARTARIA_TP_ERR_REAL = (byte)0xB2;
  byte GARTARIA_TP_ERR_BUSY = (byte)0xB1;
  /**
   * Target protocol codes cover every value from 0xB0 to 0xBB, and each one has a translation.
   */
  byte GARTARIA_TP_ERR = (byte)0xB0;
  byte GARTARIA_TP_ERR_NOT_IMPLEMENTED = (byte)0xBB;
  byte GARTARIA_TP_ERR_ABORT = (byte)0xBA;
  byte GARTARIA_TP_ERR_INT = (byte)0xB9;
  byte GARTARIA_TP_ERR_PARAM = (byte)0xB8;
  byte GARTARIA_TP_ERR_WRONG_PARAM = (byte)0xB3;
  byte GARTARIA_TP_ERR_COM = (byte)0xB6;
  byte GARTARIA_TP_ERR_DATA = (byte)0xB5;
  byte GARTARIA_TP_ERR_FORBIDDEN = (byte)0xB4;
  byte GARTARIA_TP_ERR_LOST_COM = (byte)0xB7;

  /* ---------------------------------------------- MAIN errors ---------------------------------------- */

  byte GARTARIA_MAIN_ERR_INIT_BLE = (byte)0xD2;
  byte GARTARIA_MAIN_ERR_INIT_BT = (byte)0xD1;
  byte GARTARIA_MAIN_ERR_INIT_WIFI = (byte)0xD3;
}
