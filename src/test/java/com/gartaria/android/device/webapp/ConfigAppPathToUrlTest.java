package com.gartaria.android.device.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;

import com.gartaria.android.device.webapp.exception.AppFileNotFoundException;
import com.gartaria.android.device.webapp.exception.InvalidConfigAppException;
import com.gartaria.android.device.webapp.exception.NoExternalStorageAvailable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** A device's app path ($0/ ... $4/) turned into the URL a GartaRiaWebView loads. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAppPathToUrlTest {

  private File storage;

  @Before
  public void setUp() {
    // Set to mounted first, since the $0 and $3 paths resolve against this storage directory.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    storage = Environment.getExternalStorageDirectory();
  }

  @Test
  public void eachPrefixGivesTheUrlTheWebViewLoads() throws Exception {
    File internal = file("GartaRia/app/index.html");
    File external = file("ext/index.html");
    GartaRiaWebView webView = GartaRiaWebView.configure(new GartaRiaWebView(RuntimeEnvironment.getApplication()));

    // $0/app/index.html resolves to <storage>/GartaRia/app/index.html, the file created above.
    assertLoadsFile(internal, load(webView, "$0/app/index.html"));
    assertEquals("http://user.cloud.vendor.example/users/alice/app.html", load(webView, "$1/alice/app.html"));
    assertEquals("http://tap.example/app", load(webView, "$2/tap.example/app"));
    assertEquals("https://tap.example/app", load(webView, "$2/https://tap.example/app"));
    assertLoadsFile(external, load(webView, "$3/ext/index.html"));
    assertEquals("file:///android_asset/www/index.html", load(webView, "$4/www/index.html"));
    assertEquals("http://tap.example/app", load(webView, "tap.example/app"));
  }

  @Test
  public void missingLocalFileRaisesAppFileNotFound() {
    assertThrows(AppFileNotFoundException.class, () -> new AppPathParser("$0/none/index.html").getURL());
    assertThrows(AppFileNotFoundException.class, () -> new AppPathParser("$3/none/index.html").getURL());
    // getURLWithDefault returns the given fallback where getURL would throw.
    assertEquals("file:///android_asset/fallback.html",
        new AppPathParser("$0/none/index.html").getURLWithDefault("file:///android_asset/fallback.html"));
  }

  @Test
  public void unmountedStorageOrNoPathIsRefused() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    // $3 needs mounted storage and fails with its own exception rather than file not found.
    assertThrows(NoExternalStorageAvailable.class, () -> new AppPathParser("$3/ext/index.html").getURL());
    InvalidConfigAppException e =
        assertThrows(InvalidConfigAppException.class, () -> ConfigAppPathToUrl.createFromConfigPath(""));
    // Exactly InvalidConfigAppException, since assertThrows alone would also accept a subclass.
    assertSame(InvalidConfigAppException.class, e.getClass());
  }

  private static String load(GartaRiaWebView webView, String appPath) throws InvalidConfigAppException {
    webView.loadTargetApp(new AppPathParser(appPath).getURL());
    // Robolectric's WebView shadow records the URL instead of loading it.
    return shadowOf(webView).getLastLoadedUrl();
  }

  /** A file: URL whose path is that file. */
  private static void assertLoadsFile(File expected, String url) {
    Uri uri = Uri.parse(url);
    assertEquals(url, "file", uri.getScheme());
    assertEquals(url, expected.getAbsoluteFile(), new File(uri.getPath()));
  }

  private File file(String path) throws Exception {
    File f = new File(storage, path);
    // mkdirs returns false for a directory that already exists, so the second check keeps reruns
    // passing; createNewFile below works the same way.
    assertTrue(f.getParentFile().mkdirs() || f.getParentFile().isDirectory());
    assertTrue(f.createNewFile() || f.isFile());
    return f;
  }
}
