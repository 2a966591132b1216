/*
 * Checks that PluginResponse turns each kind of reply into a PluginResult on a CallbackContext
 * whose sendPluginResult only records results. Replies from newResult keep the callback open,
 * while success and error close it. Strings are JSON-quoted, bytes become a hex string ({0x0A,
 * 0xFF} gives "0AFF"), success() sends "OK", and a BLEComError becomes {"code","message"}.
 */
package com.gartaria.plugin;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Each kind of BLE plugin reply, as Cordova's CallbackContext receives it. */
public class PluginResponseTest {

  private final List<PluginResult> sent = new ArrayList<>();
  /**
   * The overriding CallbackContext gets a null web view, so results are only collected and nothing
   * is delivered anywhere.
   */
  private final PluginResponse response = new PluginResponse("scan", new JSONArray(),
      new CallbackContext("BLE1", null) {
        @Override
        public void sendPluginResult(PluginResult pluginResult) {
          sent.add(pluginResult);
        }
      });

  @Test
  public void eachReplyReachesTheCallbackWithItsStatus() throws Exception {
    response.newResult("found");
    response.newResult(new JSONObject().put("rssi", -60));
    response.newResult(new BLEComError(3, "lost"));
    response.success(new byte[] {0x0A, (byte) 0xFF});
    response.success(true);
    response.success("done");
    response.success();
    response.error(new BLEComError(4, "busy"));
    response.error("timeout");

    assertReply(0, PluginResult.Status.OK, true, "\"found\"");
    assertReply(1, PluginResult.Status.OK, true, "{\"rssi\":-60}");
    assertReply(2, PluginResult.Status.ERROR, false, "{\"code\":3,\"message\":\"lost\"}");
    assertReply(3, PluginResult.Status.OK, false, "\"0AFF\"");
    assertReply(4, PluginResult.Status.OK, false, "true");
    assertReply(5, PluginResult.Status.OK, false, "\"done\"");
    assertReply(6, PluginResult.Status.OK, false, "\"OK\"");
    assertReply(7, PluginResult.Status.ERROR, false, "{\"code\":4,\"message\":\"busy\"}");
    assertReply(8, PluginResult.Status.ERROR, false, "\"timeout\"");
    // Nine calls giving exactly nine results shows that no reply sent an extra one.
    assertEquals(9, sent.size());
  }

  private void assertReply(int i, PluginResult.Status status, boolean kept, String message) {
    PluginResult result = sent.get(i);
    // getStatus() returns an int, so the expected status is compared by its ordinal.
    assertEquals("reply " + i, status.ordinal(), result.getStatus());
    assertEquals("reply " + i, kept, result.getKeepCallback());
    assertEquals("reply " + i, message, result.getMessage());
  }
}
