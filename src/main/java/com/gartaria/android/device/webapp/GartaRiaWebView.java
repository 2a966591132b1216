/*
 * A WebView that loads a web app by URL and drives it by calling named JavaScript functions,
 * encoding Java arguments as JavaScript literals inside a javascript: URL. Both loading paths
 * request focus afterwards.
 */
package com.gartaria.android.device.webapp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.util.Arrays;

public class GartaRiaWebView extends WebView implements IGartaRiaWebView {

  private static final String TAG = "GartaRiaWebView";

  public GartaRiaWebView(Context context) {
    super(context);
  }

  public GartaRiaWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GartaRiaWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Applies the shared setup, a transparent background and a network-available flag, to an
   * existing view and returns that same instance.
   */
  public static GartaRiaWebView configure(GartaRiaWebView webView) {
    webView.setBackgroundColor(Color.TRANSPARENT);

    webView.setNetworkAvailable(true);

    return webView;
  }

  @Override
  public void loadTargetApp(@NonNull String targetAppUrl) {
    this.loadUrl(targetAppUrl);
    this.requestFocus();
  }

  @Override
  @UiThread
  public void callJavascriptFunction(String function, Object... args) {
    // Example: ("update", 3, "it's", null, new int[]{1, 2}) builds
    // javascript:update(3,'it\'s',null,[1, 2]); the function name is inserted unescaped.
    StringBuilder builder = new StringBuilder();
    builder.append("javascript:");
    builder.append(function);
    builder.append("(");
    int length = args.length;
    for (int i = 0; i < length; i++) {
      if (args[i] == null) {
        builder.append("null");
      } else if (args[i] instanceof int[]) {
        // int arrays are passed as JavaScript arrays
        builder.append(Arrays.toString((int[]) args[i]));
      } else if (args[i] instanceof Number) {
        builder.append(args[i].toString());
      } else {
        builder.append("'");
        // Backslashes are doubled first so the escapes added by the later replacements are not
        // doubled again; unescaped quotes or line breaks would end the string literal early.
        builder.append(args[i].toString()
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r"));
        builder.append("'");
      }
      // A comma goes only between arguments, so zero arguments yield function();.
      if (i < length - 1) {
        builder.append(",");
      }
    }
    builder.append(")");
    builder.append(";");
    String callFunction = builder.toString();
    Log.d(TAG, "Calling " + callFunction);
    this.loadUrl(callFunction);
    requestFocus();
    Log.d(TAG, "Refresh html: " + callFunction);
  }
}
