package com.gartaria.android.device.webapp.onnotifyapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.webapp.GartaRiaWebView;
import com.gartaria.stubs.TapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A page in a GartaRiaWebView driving the Tap stand-in through AsyncOnNotifyAPI: no JavaScript
 * engine runs, so the test calls the bridge as the page would and reads back the javascript: URLs
 * the bridge loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncOnNotifyAPITest {

  private final TapStandIn tap = new TapStandIn();
  /**
   * Filled by loadUrl and emptied by the test thread, so the list must allow both at once.
   */
  private final List<String> calls = new CopyOnWriteArrayList<>();
  private GartaRiaDevice device;
  private IAsyncOnNotifyAPI page;

  @Before
  public void setUp() throws Exception {
    // Variable 7 holds 1234 as 4 bytes and variable 8 holds six zero bytes, which is three 16-bit
    // words. addUser also registers the login and logout handlers.
    tap.put("/3//2", "SN-0042".getBytes(StandardCharsets.UTF_8))
        .putVariable(7, Helper.IntToOpaque(1234, 4))
        .putVariable(8, new byte[6])
        .addUser("alice", 1, "secret");
    device = GartaRiaDevice.fromProtocol(new SocketProtocol("127.0.0.1", tap.startTcp()));
    device.getClient().getComProtocol().getConfiguration().sendTimeoutMillis = 3000;
    device.connect();

    // The anonymous subclass records each URL before passing it on, so the page's callbacks can be
    // checked without a JavaScript engine.
    GartaRiaWebView webView = GartaRiaWebView.configure(
        new GartaRiaWebView(RuntimeEnvironment.getApplication()) {
          @Override
          public void loadUrl(String url) {
            calls.add(url);
            super.loadUrl(url);
          }
        });
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(new AsyncOnNotifyAPI(webView, device), "GartaRia");
    // The object is taken back from the shadow under the same name, so calls go through the
    // instance the WebView holds.
    page = (IAsyncOnNotifyAPI) shadowOf(webView).getJavascriptInterface("GartaRia");
  }

  @After
  public void tearDown() throws Exception {
    if (device.isConnected()) {
      device.disconnect();
    }
    tap.stop();
  }

  @Test
  public void pageReadsAndWritesVariableAndRunsCommand() throws Exception {
    // The com variable must be registered before RegisterVar can name it. badRequests shows that
    // RegisterVar on the unregistered id 99 is refused.
    assertEquals(0, page.RegisterComVar(7, Variable.FORMAT_32_BITS, 1, 0));
    assertEquals(0, page.RegisterVar("temp", 7, 0));

    assertEquals(0, page.GetVar("temp"));
    assertEquals("javascript:onNotifyGetVar('temp',0,1234);", nextCall());

    assertEquals(0, page.SetVar(7, "-5"));
    assertEquals("javascript:onNotifySetVar(68);", nextCall()); // 68: 2.04 Changed
    assertArrayEquals(Helper.IntToOpaque(-5, 4), tap.get("/1029/7/4"));

    assertEquals(0, page.GetGartaRiaSerialNumber());
    assertEquals("javascript:onNotifyGetGartaRiaSerialNumber(0,'SN-0042');", nextCall());
  }

  @Test
  public void multiWordVariableIsWrittenWholeAndReadAsArray() throws Exception {
    page.RegisterComVar(8, Variable.FORMAT_16_BITS, 3, 0);
    page.RegisterVar("triple", 8, -1);

    assertEquals(0, page.SetArrayVar(8, new String[] {"3", "-4", "5"}));
    assertEquals("javascript:onNotifySetVar(68);", nextCall());
    // Each value is written as a big-endian 16-bit word: 3 becomes 00 03, -4 becomes FF FC and 5
    // becomes 00 05.
    assertArrayEquals(new byte[] {0, 3, (byte) 0xFF, (byte) 0xFC, 0, 5}, tap.get("/1029/8/4"));

    page.GetVar("triple");
    // The same six bytes come back as unsigned numbers, so FF FC reads as 255, 252.
    assertEquals("javascript:onNotifyGetVar('triple',0,[0, 3, 255, 252, 0, 5]);", nextCall());
  }

  @Test
  public void loginAndLogoutAreNotified() throws Exception {
    assertEquals(0, page.Login("alice", "nope"));
    assertEquals("javascript:onNotifyLogin(-127);", nextCall());

    page.Login("alice", "secret");
    assertEquals("javascript:onNotifyLogin(0);", nextCall());
    assertEquals("alice", tap.loggedInUser());

    assertEquals(0, page.Logout());
    assertEquals("javascript:onNotifyLogout(0);", nextCall());
    assertNull(tap.loggedInUser());
  }

  @Test
  public void deviceErrorCodeGivesOnNotifyError() throws Exception {
    assertEquals(0, page.GetGartaRiaMemoryFree()); // the stand-in holds no /3//10
    assertEquals("javascript:onNotifyError('/3//10',-124);", nextCall()); // -124: 4.04
  }

  @Test
  public void lostLinkGivesOnNotifyError() throws Exception {
    // The link is closed before the request, so the error names the path. tearDown checks
    // isConnected to avoid a second disconnect.
    device.disconnect();

    assertEquals(0, page.GetGartaRiaSerialNumber());
    assertEquals("javascript:onNotifyError('/3//2',-96);", nextCall());
  }

  @Test
  public void badRequestsAreRefusedAtOnceWithoutNotification() throws Exception {
    page.RegisterComVar(7, Variable.FORMAT_32_BITS, 1, 0);

    // Each refusal comes back as the call's return value, with no URL loaded. RegisterVar accepts
    // -1 in the other test but refuses -2 here.
    assertEquals(-96, page.GetVar("unknown"));
    assertEquals(-124, page.SetVar(99, "1"));
    assertEquals(-128, page.SetVar(7, "one"));
    assertEquals(-128, page.RegisterVar("v", 99, 0));
    assertEquals(-122, page.RegisterVar("v", 7, -2));

    // Idling first runs any queued notification, so an empty list proves none was sent. The list's
    // text serves as the failure message.
    shadowOf(getMainLooper()).idle();
    assertTrue(calls.toString(), calls.isEmpty());
  }

  /** Waits for the next javascript: URL the bridge loads and takes it. */
  private String nextCall() throws InterruptedException {
    // Polls every 5 ms for up to 5 s, running main-looper tasks before each check.
    long deadline = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < deadline) {
      shadowOf(getMainLooper()).idle();
      if (!calls.isEmpty()) {
        // Removing the oldest entry keeps notifications in the order the bridge loaded them.
        return calls.remove(0);
      }
      Thread.sleep(5);
    }
    fail("No call reached the page");
    // fail throws, so this return only satisfies the method's return type.
    return null;
  }
}
