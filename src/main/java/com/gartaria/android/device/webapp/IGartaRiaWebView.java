package com.gartaria.android.device.webapp;

/**
 * A web view showing the target app, whose JavaScript functions the native side calls.
 */
public interface IGartaRiaWebView {
  void loadTargetApp(String targetAppUrl);

  /**
   * The args are passed to the JavaScript function in the order given.
   */
  void callJavascriptFunction(String function, Object... args);
}
