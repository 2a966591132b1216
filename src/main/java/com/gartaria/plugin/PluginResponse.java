/*
 * Wraps a Cordova CallbackContext so that one plugin action can answer the JavaScript side with
 * strings, JSON, booleans, hex-encoded bytes or errors.
 */
package com.gartaria.plugin;

import com.gartaria.android.core.util.Helper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResponse {
    private static final String TAG = "PluginResponse";
    private final CallbackContext callbackContext;
    private final String action;

    public PluginResponse(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        this.action = action;
    }

    public void newResult(String o) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, o);
        // Keeping the callback lets the same action send more results later; without it, Cordova
        // would release the callback after this first message.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    public void newResult(JSONObject o){
        PluginResult result = new PluginResult(PluginResult.Status.OK, o);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    public void newResult(BLEComError error) {
        // Sent as ERROR without setKeepCallback, so this result ends the callback even after
        // earlier kept results.
        JSONObject jsonError = JSONBuilder.toJSONObject(error);
        callbackContext.sendPluginResult(
                new PluginResult(PluginResult.Status.ERROR, jsonError)
        );
    }

    public void success(byte[] o) {
        // The bytes reach JavaScript as the hex string made by Helper.ByteArrayToHexString.
        callbackContext.success(Helper.ByteArrayToHexString(o));
    }

    public void error(BLEComError error) {
        JSONObject jsonError = JSONBuilder.toJSONObject(error);
        callbackContext.error(jsonError);
    }

    public void success(boolean b) {
        // Built as a PluginResult directly so the value is sent as a boolean; the callback is not
        // kept.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, b));
    }

    public void success() {
        callbackContext.success();
    }

    public void error(String error) {
        callbackContext.error(error);
    }

    public void success(String o) {
        callbackContext.success(o);
    }

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }
}
