/*
 * Looks up a human-readable message for a ResultCode byte. A static initializer fills one shared
 * HashMap once, when the class is first used, with an entry for every constant in ResultCode; get
 * then boxes the byte and reads from that map.
 */
package com.gartaria.android.device.device.impl.config;

import java.util.HashMap;

public class ResultCodeTranslation {
    /**
     * Keyed by the boxed byte values of ResultCode; since all 32 of its constants hold distinct
     * values, no put overwrites an earlier one and the map ends with 32 entries.
     */
    public static HashMap<Byte, String> entries;

    /**
     * Returns null for any byte without an entry, such as 2, so callers wanting text for unknown
     * codes must handle that null.
     */
    public static String get(byte code){
        // The byte is autoboxed to Byte, which equals the stored Byte keys by value, so any byte
        // with the same value as a constant finds its entry.
        return entries.get(code);
    }

    static {
        // Runs before the first call to get, since Java initializes the class on that first static
        // access; the order of the puts below does not matter because every key is distinct.
        entries = new HashMap<>();

        // 500 Internal Server Error
        entries.put(ResultCode.GARTARIA_500_INTERNAL_SERVER_ERROR, "Internal server error");

        // 503 - Service Unavailable
        entries.put(ResultCode.GARTARIA_503_SERVICE_UNAVAILABLE, "Service unavailable");

        // 504- NVM Error
        entries.put(ResultCode.GARTARIA_504_NVM_ERROR, "Writing non volatible memory failed");

        // 505- Unable to connect to target
        entries.put(ResultCode.GARTARIA_505_UNABLE_TO_CONNECT_TO_TARGET, "Tap was not able to connect to the target");

        // 506- Target power failure
        entries.put(ResultCode.GARTARIA_506_TARGET_POWER_FAILURE, "Target power failure");

        // 507- NVM full
        entries.put(ResultCode.GARTARIA_507_NVM_FULL, "Non volatile memory is full");

        // 0x00- Request successful
        entries.put(ResultCode.GARTARIA_200_NO_ERROR, "The request is OK");

        // 0x01 - Pending
        entries.put(ResultCode.GARTARIA_PENDING, "Pending");

        // 0x41 - Item has been created
        entries.put(ResultCode.GARTARIA_201_CREATED, "CREATED");

        // 0x42 - Item has been deleted
        entries.put(ResultCode.GARTARIA_202_DELETED, "DELETED");

        // 0x45 - Content
        entries.put(ResultCode.GARTARIA_205_CONTENT, "The server has fulfilled the " +
                "request and sent a response");

        // 0x44 - Content has been changed
        entries.put(ResultCode.GARTARIA_204_CHANGED, "CHANGED");

        // 406 - Given parameers are not valid
        entries.put(ResultCode.GARTARIA_406_NOT_ACCEPTABLE, "Given parameters are not acceptable");

        // 405 Method not allowed
        entries.put(ResultCode.GARTARIA_405_METHOD_NOT_ALLOWED, "This method is not allowed " +
                "on this resource");

        // 501 - This feature has not been implemented yet
        entries.put(ResultCode.GARTARIA_501_NOT_IMPLEMENTED, "This resource has not been" +
                " implemented yet");

        // 404 - Resource has not been found
        entries.put(ResultCode.GARTARIA_404_NOT_FOUND, "The server has not found anything " +
                "matching the Request");

        // 401  Unauthorized
        entries.put(ResultCode.GARTARIA_401_UNAUTHORIZED, "Current user is not authorized " +
                "to access this ressource");

        // 400  Bad Request
        entries.put(ResultCode.GARTARIA_400_BAD_REQUEST, "Bad request. Meaning device cannot " +
                "understand your request.");
        entries.put(ResultCode.GARTARIA_206_BUSY, "The server is busy");

        entries.put(ResultCode.GARTARIA_DEVICE_UNAVAILABLE, "It means we can&#39;t access this resource because someone " +
                "is already connected to this device and he has the priority over us.");

        // TAP PROTOCOL ERRORS

        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_ABORT, "TARGET_PROTOCOL_ABORT");
        // Several target protocol codes map to their constant name rather than a sentence, so text
        // shown for them reads like TARGET_PROTOCOL_DATA.
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_NOT_IMPLEMENTED, "TARGET_PROTOCOL_NOT_IMPLEMENTED");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_BUSY, "Target protocol is busy");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_ERROR, "TARGET_PROTOCOL_ERROR");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_INT, "TARGET_PROTOCOL_INT");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_PARAM, "TARGET_PROTOCOL_PARAM");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_LOST_COM, "Target protocol lost " +
                "communication");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_COM, "Target protocol communication " +
                "error");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_DATA, "TARGET_PROTOCOL_DATA");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_FORBIDDEN, "TARGET_PROTOCOL_FORBIDDEN");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_WRONG_PARAM, "Target protocol parameters " +
                "are not valid");
        // The code named REAL gets the generic message "Target protocol error", while the code
        // named ERROR gets its constant-name text instead.
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_REAL, "Target protocol error");
    }
}
