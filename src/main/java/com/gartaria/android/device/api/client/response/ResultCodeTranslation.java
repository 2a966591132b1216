package com.gartaria.android.device.api.client.response;

import java.util.HashMap;

/**
 * Maps a result code to readable text; codes with no entry return null, and DeviceResponseError
 * handles that case.
 */
public class ResultCodeTranslation {

  /**
   * Public and mutable, so entries can be added or replaced at runtime; this changes every later
   * error message.
   */
  public static HashMap<Byte, String> entries;

  static {
    // Keys are the same byte values as ResultCode, written as literals. Several codes have no
    // entry, such as 0xC1 to 0xC8 and 0xD1 to 0xD3, so messages for them fall back to the unknown
    // text.
    entries = new HashMap<Byte, String>();
    entries.put((byte) 0xA0, "Internal server error");
    entries.put((byte) 0xA7, "Non volatile memory is full");
    entries.put((byte) 0xA6, "Target power failure");
    entries.put((byte) 0xA5, "Tap was not able to connect to the target");
    entries.put((byte) 0xA4, "Writing non volatible memory failed");
    entries.put((byte) 0xA3, "Service unavailable");
    entries.put((byte) 0xA1, "This resource has not been implemented yet");
    entries.put((byte) 0xBA, "TARGET_PROTOCOL_ABORT");
    entries.put((byte) 0x42, "DELETED");
    entries.put((byte) 0x86, "Given parameters are not acceptable");
    entries.put((byte) 0x41, "CREATED");
    entries.put((byte) 0x85, "This method is not allowed on this resource");
    entries.put((byte) 0x84, "The server has not found anything matching the Request");
    entries.put((byte) 0x81, "Current user is not authorized to access this ressource");
    entries.put((byte) 0x80, "Bad request. Meaning device cannot understand your request.");
    entries.put((byte) 0x46, "The server is busy");
    entries.put((byte) 0x45, "The server has fulfilled the request and sent a response");
    entries.put((byte) 0x44, "CHANGED");
    entries.put((byte) 0xBB, "TARGET_PROTOCOL_NOT_IMPLEMENTED");
    entries.put((byte) 0xB1, "TARGET_PROTOCOL_BUSY");
    entries.put((byte) 0xB0, "TARGET_PROTOCOL_ERROR");
    entries.put((byte) 0x00, "The request is OK");
    entries.put((byte) 0xB9, "TARGET_PROTOCOL_INT");
    entries.put((byte) 0x01, "Pending");
    entries.put((byte) 0xB8, "TARGET_PROTOCOL_PARAM");
    entries.put((byte) 0xB7, "Pas de com ");
    entries.put((byte) 0xB6, "Com mais pas bonne. Erreur de parit\u00e9 ");
    entries.put((byte) 0xB5, "TARGET_PROTOCOL_DATA");
    entries.put((byte) 0xB4, "TARGET_PROTOCOL_FORBIDDEN");
    entries.put((byte) 0xB3, "Target protocol parameters are not valid");
    entries.put((byte) 0xB2, "TARGET_PROTOCOL_REAL");
  }

  /**
   * The byte is autoboxed to Byte to match the map's key type; an int key would never match.
   */
  public static String get(byte b) {
    return entries.get(b);
  }
}
