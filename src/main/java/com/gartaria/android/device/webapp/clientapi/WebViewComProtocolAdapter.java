/*
 * Bridges a web page to a GartaRiaClientInterface: each @JavascriptInterface method runs one
 * client call inside _wrap, which serialises the result with Gson into a {type, payload} object,
 * or into an error object if anything is thrown. Calling pages therefore receive a JSON string
 * from every method instead of a JavaScript exception. Byte traffic crosses the bridge as hex
 * strings in both directions.
 */
package com.gartaria.android.device.webapp.clientapi;

import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.GartaRiaClientInterface;

import java.util.concurrent.Callable;

public class WebViewComProtocolAdapter {

  private static final String TAG = "WebViewComProtocolAdapt";
  @NonNull
  private final GartaRiaClientInterface mGartaRiaClient;
  @NonNull
  private Gson gson = new Gson();

  public WebViewComProtocolAdapter(@NonNull GartaRiaClientInterface gartaRiaClient) {
    this.mGartaRiaClient = gartaRiaClient;
  }

  @JavascriptInterface
  @NonNull
  public String send(final String hexString) {
    // Hex in, hex out: the page's hex string is decoded to bytes and sent, and the client's reply
    // is re-encoded and returned under type "bytes".
    return this._wrap(ResponseWrapper.Type.BYTES, new Callable<String>() {
      @Override
      public String call() throws Exception {
        byte[] bytes = Helper.HexStringToByteArray(hexString);
        byte[] response = mGartaRiaClient.send(bytes);
        return Helper.ByteArrayToHexString(response);
      }
    });
  }

  @JavascriptInterface
  @NonNull
  public String connect() throws Exception {
    return this._wrap(ResponseWrapper.Type.JSON, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        // Connect and disconnect report success as payload true; a failure arrives as an error
        // response instead.
        mGartaRiaClient.connect();
        return true;
      }
    });
  }

  @JavascriptInterface
  @NonNull
  public String disconnect() throws Exception {
    return this._wrap(ResponseWrapper.Type.JSON, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        mGartaRiaClient.disconnect();
        return true;
      }
    });
  }

  @JavascriptInterface
  @NonNull
  public String getConnectionState() {
    return this._wrap(ResponseWrapper.Type.JSON, new Callable<String>() {
      @Override
      public String call() throws Exception {
        return mGartaRiaClient.getConnectionState().toString();
      }
    });
  }

  @JavascriptInterface
  @NonNull
  public String isConnected() {
    return this._wrap(ResponseWrapper.Type.JSON, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return mGartaRiaClient.isConnected();
      }
    });
  }

  /**
   * Example: a successful isConnected gives {"type":"json","payload":false}; with Gson's default
   * settings a null payload is left out, giving just {"type":"json"}.
   */
  @NonNull
  protected <T> String _wrap(final String type, Callable<T> callable) {
    String response;
    try {
      T responseRawData = callable.call();
      ResponseWrapper<T> responseWrapper = new ResponseWrapper<T>(type, responseRawData);
      response = gson.toJson(responseWrapper);
    } catch (Throwable error) {
      error.printStackTrace();
      Log.e(TAG, error.getMessage(), error);
      response = _errorToJsonObject(error);
    }
    return response;
  }

  @NonNull
  protected String _errorToJsonObject(Throwable error) {
    return gson.toJson(new ResponseWrapper<ErrorWrapper>(ResponseWrapper.Type.ERROR, ErrorWrapper.fromError(error)));
  }

  /**
   * Gson serialises the public fields type and payload as the JSON object's two keys.
   */
  public static class ResponseWrapper<T> {
    public String type;
    public T payload;

    public interface Type {

      String BYTES = "bytes";
      String JSON = "json";
      String ERROR = "error";
    }

    public ResponseWrapper(String type, T payload) {
      this.type = type;
      this.payload = payload;
    }
  }

  public static class ErrorWrapper {
    int code;
    String message;
    String detailMessage;
    public ErrorWrapper(int code, String message) {
      this.code = code;
      this.message = message;
    }

    /**
     * Only the message is carried and code is always 0, e.g.
     * {"type":"error","payload":{"code":0,"message":"..."}}.
     */
    public static ErrorWrapper fromError(Throwable error) {
      return new ErrorWrapper(0, error.getMessage());
    }
  }

}
