/*
 * Maps result codes to readable messages for DeviceResponseError through a static HashMap that is
 * filled once when the class loads. get returns null for any code without an entry, and callers
 * must handle that.
 */
package com.gartaria.android.device.api.client.response;

import java.util.HashMap;

public class ResultCodeTranslation {

  /**
   * The map is public, static and mutable, so any code can add or replace entries at runtime, and
   * later lookups see the change.
   */
  public static HashMap<Byte, String> entries;

  static {
    // Several codes have no entry, such as 0xC1 to 0xC8 and 0xD1 to 0xD3, so messages for them
    // fall back to the unknown text.
    entries = new HashMap<Byte, String>();
    entries.put(ResultCode.GARTARIA_500_INTERNAL_SERVER_ERROR, "Internal server error");
    entries.put(ResultCode.GARTARIA_507_NVM_FULL, "Non volatile memory is full");
    entries.put(ResultCode.GARTARIA_506_TARGET_POWER_FAILURE, "Target power failure");
    entries.put(ResultCode.GARTARIA_505_UNABLE_TO_CONNECT_TO_TARGET, "Tap was not able to connect to the target");
    entries.put(ResultCode.GARTARIA_504_NVM_ERROR, "Writing non volatible memory failed");
    entries.put(ResultCode.GARTARIA_503_SERVICE_UNAVAILABLE, "Service unavailable");
    entries.put(ResultCode.GARTARIA_501_NOT_IMPLEMENTED, "This resource has not been implemented yet");
    entries.put(ResultCode.GARTARIA_TP_ERR_ABORT, "TARGET_PROTOCOL_ABORT");
    // Success codes such as 202 and 0 also have text, so a DeviceResponseError built through
    // create from a successful response still gets a readable message.
    entries.put(ResultCode.GARTARIA_202_DELETED, "DELETED");
    entries.put(ResultCode.GARTARIA_406_NOT_ACCEPTABLE, "Given parameters are not acceptable");
    entries.put(ResultCode.GARTARIA_201_CREATED, "CREATED");
    entries.put(ResultCode.GARTARIA_405_METHOD_NOT_ALLOWED, "This method is not allowed on this resource");
    entries.put(ResultCode.GARTARIA_404_NOT_FOUND, "The server has not found anything matching the Request");
    entries.put(ResultCode.GARTARIA_401_UNAUTHORIZED, "Current user is not authorized to access this ressource");
    entries.put(ResultCode.GARTARIA_400_BAD_REQUEST, "Bad request. Meaning device cannot understand your request.");
    entries.put(ResultCode.GARTARIA_206_BUSY, "The server is busy");
    entries.put(ResultCode.GARTARIA_205_CONTENT, "The server has fulfilled the request and sent a response");
    entries.put(ResultCode.GARTARIA_204_CHANGED, "CHANGED");
    entries.put(ResultCode.GARTARIA_TP_ERR_NOT_IMPLEMENTED, "TARGET_PROTOCOL_NOT_IMPLEMENTED");
    entries.put(ResultCode.GARTARIA_TP_ERR_BUSY, "TARGET_PROTOCOL_BUSY");
    entries.put(ResultCode.GARTARIA_TP_ERR, "TARGET_PROTOCOL_ERROR");
    entries.put(ResultCode.GARTARIA_NO_ERROR, "The request is OK");
    entries.put(ResultCode.GARTARIA_TP_ERR_INT, "TARGET_PROTOCOL_INT");
    // Pending has text, so a pending response turned into an error reads "Pending (code=1)".
    entries.put(ResultCode.GARTARIA_PENDING, "Pending");
    entries.put(ResultCode.GARTARIA_TP_ERR_PARAM, "TARGET_PROTOCOL_PARAM");
    entries.put(ResultCode.GARTARIA_TP_ERR_LOST_COM, "Pas de com ");
    entries.put(ResultCode.GARTARIA_TP_ERR_COM, "Com mais pas bonne. Erreur de parit\u00e9 ");
    entries.put(ResultCode.GARTARIA_TP_ERR_DATA, "TARGET_PROTOCOL_DATA");
    entries.put(ResultCode.GARTARIA_TP_ERR_FORBIDDEN, "TARGET_PROTOCOL_FORBIDDEN");
    entries.put(ResultCode.GARTARIA_TP_ERR_WRONG_PARAM, "Target protocol parameters are not valid");
    entries.put(ResultCode.GARTARIA_TP_ERR_REAL, "TARGET_PROTOCOL_REAL");
  }

  public static String get(byte b) {
    // b autoboxes to Byte to match the keys: get((byte) 0xA0) returns the internal server error
    // text, while get((byte) 0xC1) returns null.
    return entries.get(b);
  }
}
