package com.gartaria.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {

    /**
     * Gives {"code": code, "message": message}.
     */
    public static JSONObject toJSONObject(BLEComError error) {
        // org.json drops a key whose value is put as null, so a null message leaves only "code".
        JSONObject json = new JSONObject();
        try {
            json.put("code", error.getCode());
            json.put("message", error.getMessage());
        } catch (JSONException e) {
            // put fails only on a null key or a non-finite number
            throw new IllegalStateException(e);
        }
        return json;
    }
}
