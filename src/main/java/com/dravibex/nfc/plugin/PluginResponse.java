/*
 * Wraps a Cordova CallbackContext so plugin code can answer one JavaScript call either with a
 * stream of results or with a single final reply. The newResult methods for strings and JSON
 * objects send OK results flagged keep-callback, which leaves the JavaScript callback registered
 * for later results. The success and error methods, and newResult for an NfcPluginError, send
 * results without that flag, which ends the call. An NfcPluginError is turned into JSON by
 * JSONBuilder before it is sent.
 */
package com.dravibex.nfc.plugin;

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

    public void newResult(String message) {
        final PluginResult result =  new PluginResult(PluginResult.Status.OK, message);
        // Without keep-callback, Cordova releases the callback after this result, and later
        // results for this call could no longer reach JavaScript.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    public void newResult(JSONObject message) {
        final PluginResult result =  new PluginResult(PluginResult.Status.OK, message);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

  public void newResult(NfcPluginError error) {
    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, JSONBuilder.toJSONObject(error)));
  }

  public void success(JSONObject result) {
    callbackContext.success(result);
    }
    public void success(byte[] bytes) {
        // Bytes reach JavaScript as the hex string built by Helper.ByteArrayToHexString, not as
        // raw binary.
        callbackContext.success(Helper.ByteArrayToHexString(bytes));
    }
    public void error(NfcPluginError error) {
        final JSONObject jsonError = JSONBuilder.toJSONObject(error);
        callbackContext.error(jsonError);
    }

  public void success(boolean result) {
    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);

    callbackContext.sendPluginResult(pluginResult);
    }

    public void success() {
        callbackContext.success();
    }

    public void error(String errorMessage) {
        callbackContext.error(errorMessage);
    }

    public void success(String message) {
        callbackContext.success(message);
    }

    public CallbackContext getCallbackContext() { return callbackContext; }
}
