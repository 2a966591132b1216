/*
 * Bridges a web page's JavaScript to a connected device: each @JavascriptInterface method either
 * changes local state or starts a device command on an AsyncTask and returns a status at once. The
 * real outcome reaches the page later as a JavaScript call such as onNotify<Method>(...) or
 * onNotifyError(command, code). Commands go from performCommand into PerformCommandTask, which
 * sends them through the device client off the main thread and then hands the response to
 * notifyCommandResult for decoding and dispatch. Variable polling is delegated to a
 * VariableWatcherManager, and com variables must be registered with RegisterComVar before
 * RegisterVar, GetVar or SetVar can find them. The refreshEnabled flag gates every JavaScript
 * callback, so while refresh is off, results are still computed but dropped.
 */
package com.gartaria.android.device.webapp.onnotifyapi;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;
import com.gartaria.android.device.api.client.exceptions.DeviceClientException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.request.MethodType;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.client.response.ResultCode;
import com.gartaria.android.device.api.device.auth.AuthStateChangeCallback;
import com.gartaria.android.device.api.device.auth.DeviceAuth;
import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.ICallback;
import com.gartaria.android.device.device.api.task.VariableWatcher;
import com.gartaria.android.device.device.api.task.VariableWatcherManager;
import com.gartaria.android.device.device.impl.DecoderMapFactory;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.webapp.IGartaRiaWebView;

import java.nio.ByteBuffer;

public class AsyncOnNotifyAPI implements IAsyncOnNotifyAPI {

    private static final String TAG = "KeoWebAppInterface";
    /**
     * Prefix joined with a method name to form the JavaScript callback name; for example,
     * "onNotify" + "GetVar" gives onNotifyGetVar.
     */
    private static final String JS_NOTIFY = "onNotify";
    private static final String JS_ERROR = "Error";
    private static final String NOTIFY_GET_VAR = "GetVar";
    private static final String NOTIFY_SET_VAR = "SetVar";

    private final IGartaRiaWebView mWebView;
    private Context mContext;
    /**
     * Text of the most recent command error. It is set by notifyError, read and cleared from
     * JavaScript, and starts empty.
     */
    private String lastErrorMessage = "";
    /**
     * Holds the watchers for registered com variables, looked up by ID, and their virtual
     * variables, looked up by name.
     */
    private VariableWatcherManager variableWatcherManager;
    /**
     * When false, refreshUI drops every callback. It is toggled both by start/stopMonitoring and
     * by Start/StopRefresh.
     */
    private boolean refreshEnabled = true;
    private boolean isFatalError = false;
    private final GartaRiaDevice device;

    public AsyncOnNotifyAPI(
            IGartaRiaWebView webView,
            GartaRiaDevice device
    ) {
        this.mWebView = webView;
        this.device = device;
        // The manager polls through the device client directly, not through PerformCommandTask.
        this.variableWatcherManager = new VariableWatcherManager(device.getClient());
        // Each polled change is decoded with the com variable's word layout and pushed as
        // onNotifyGetVar(name, 0, value), the same shape notifyCommandResult uses for an explicit
        // GetVar.
        this.variableWatcherManager.setOnVariableChangeListener(new VariableWatcherManager.VariableChangeListener() {
            @Override
            public void onVariableChange(VirtualVariable variable) {
                Object result = variableValueToResult(variable.getVariable(), variable.getValue());
                refreshUI(JS_NOTIFY + NOTIFY_GET_VAR, variable.getName(), (byte) 0, result);

            }
        });
        log("new KeoWebAppInterface");
    }

    /**
     * A multi-word variable becomes an int array built from the variable's total byte size, and a
     * single word becomes one int, so the page sees either an array or a number.
     */
    private Object variableValueToResult(Variable variable, byte[] value) {
        if (variable.getNumberOfWords() > 1) {
            return Helper.ByteArrayIntArray(value, variable.getTotalSizeInBytes());
        } else {
            return Helper.OpaqueToInt(value);
        }
    }

    /**
     * Single exit point to JavaScript; every notification in this class passes through here and is
     * silently discarded while refreshEnabled is false.
     */
    private void refreshUI(String eventName, Object... params) {
        if (refreshEnabled) {
            mWebView.callJavascriptFunction(eventName, params);
        }
    }

    @Override
    @JavascriptInterface
    public void stopMonitoring() {
        // Stops polling and also turns off all callbacks, including results of commands already
        // queued.
        variableWatcherManager.stopLoop();
        this.refreshEnabled = false;
    }

    @Override
    @JavascriptInterface
    public void startMonitoring() {
        // Restarts polling and callbacks. If the device is already connected, it also asks the
        // device to connect its target; that outcome only goes to the log, never to the page.
        variableWatcherManager.startLoop();
        this.refreshEnabled = true;
        if (device != null && device.isConnected()) {
            device.service.target.connect().enqueue(new ICallback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public int ShowToast(String message) {
        // Returns 0 also when no context has been set, in which case nothing is shown. Here and
        // elsewhere, -96 is the code returned for a caught exception.
        int ret = 0;
        try {
            if (mContext != null) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ret = -96;
            log(e.toString());
        }
        return ret;
    }

    /**
     * Set the context used to show toasts
     *
     * @param context Activity context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    @JavascriptInterface
    public int IsConnected() {
        int ret = 0;
        try {
            // Returns 1 when connected and 0 otherwise; any exception from the device, including a
            // null device, gives -96.
            ret = device.isConnected() ? 1 : 0;
        } catch (Exception e) {
            ret = -96;
            log(e.toString());
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public String GetLastErrorMsg() {
        return lastErrorMessage;
    }

    @Override
    @JavascriptInterface
    public void ClearLastErrorMsg() {
        lastErrorMessage = "";
    }

    @Override
    @JavascriptInterface
    public boolean IsFatalError() {
        return isFatalError;
    }

    @Override
    @JavascriptInterface
    public int Login(String username, String password) {
        // The 0 returned below only means the request was started. The callback maps a logged-in
        // state to 0, and a logged-out state or failure to the unauthorized result code, delivered
        // as onNotifyLogin(code).
        this.device.login(username, password).execute(
                new AuthStateChangeCallback() {
                    @Override
                    public void onNewAuthState(DeviceAuth.AuthState authState) {
                        byte codeRet;
                        if (authState.isLoggedIn()) {
                            codeRet = 0;
                        } else {
                            codeRet = ResultCode.GARTARIA_401_UNAUTHORIZED;
                        }
                        notifyCallback("Login", codeRet);
                    }

                    @Override
                    public void onAuthFailure(Throwable throwable) {
                        byte codeRet = ResultCode.GARTARIA_401_UNAUTHORIZED;
                        notifyCallback("Login", codeRet);
                    }
                }
        );
        return 0;
    }


    @Override
    @JavascriptInterface
    public int Logout() {
        // Reports onNotifyLogout(0) once the state is logged out and a non-zero code if still
        // logged in; an auth failure sends no callback.
        this.device.logout().execute(
                new AuthStateChangeCallback() {
                    @Override
                    public void onNewAuthState(DeviceAuth.AuthState authState) {
                        byte codeRet;
                        if (!authState.isLoggedIn()) {
                            codeRet = 0;
                        } else {
                            codeRet = -0x3C;
                        }
                        notifyCallback("Logout", codeRet);
                    }

                    @Override
                    public void onAuthFailure(Throwable throwable) {
                    }
                }
        );
        return 0;
    }

    @Override
    @JavascriptInterface
    public int GetCurrentProfileID() {
        // Like the other getters below, this returns 0 after queuing the request. The decoded
        // value arrives as onNotifyGetCurrentProfileID(0, value), or onNotifyError(command, code)
        // when the response is unsuccessful.
        return performCommand(
                MethodType.GET, "/1024//2", null, DecoderMapFactory.unsignedIntegerDecoder, "GetCurrentProfileID"
        );
    }

    @Override
    @JavascriptInterface
    public int GetProfileName(int profileId) {
        // The profile ID becomes the middle URI segment; for example, profile 3 gives "/1025/3/0".
        return performCommand(
                Command.GET("/1025/" + profileId + "/0"), DecoderMapFactory.stringDecoder, "GetProfileName");
    }

    @Override
    @JavascriptInterface
    public int StartRefresh() {
        Log.v(TAG, "StartRefresh()");
        // Only re-enables callbacks; unlike startMonitoring, it leaves the polling loop as it is.
        refreshEnabled = true;
        return 0;
    }

    @Override
    @JavascriptInterface
    public int StopRefresh() {
        Log.v(TAG, "StopRefresh()");
        refreshEnabled = false;
        return 0;
    }

    @Override
    @JavascriptInterface
    public int RegisterComVar(int ComVarID, int ComVarType, int NumberOfWords, int PollingTime) {
        // Polling times of 2 and up are multiplied by 100 while smaller values are kept; for
        // example, 5 becomes 500 but 1 stays 1.
        if (PollingTime >= 2) {
            PollingTime *= 100;
        }
        Variable variable = new Variable(ComVarID, ComVarType, NumberOfWords, PollingTime);
        variableWatcherManager.register(variable);
        Log.i(TAG, "RegisterComVar: " + ComVarID + " (" + ComVarType + " , " + NumberOfWords + " , " + PollingTime + ")");

        return 0;
    }

    @Override
    @JavascriptInterface
    public int UnRegisterComVar(int ComVarID) {
        variableWatcherManager.unregister(ComVarID);
        return 0;
    }

    @Override
    @JavascriptInterface
    public int UnRegisterAll() {
        variableWatcherManager.unregisterAll();
        return 0;
    }

    @Override
    @JavascriptInterface
    public int RegisterVar(String varName, int ComVarID, int index) {
        // index -1 registers the whole variable
        if (index < 0 && index != -1) {
            // Any negative index other than -1 is rejected with -122 before the com variable is
            // looked up.
            return -122;
        }
        VariableWatcher watcher = variableWatcherManager.get(ComVarID);
        if (watcher == null) {
            // -128 here means no com variable with this ID was registered through RegisterComVar.
            return -128;
        }
        Variable var = watcher.getVariable();
        VirtualVariable virtualVar;
        if (index == -1) {
            // The whole-variable view spans all of the com variable's words; an indexed view uses
            // the constructor without a word count.
            virtualVar = new VirtualVariable(var, varName, index, var.getNumberOfWords());
        } else {
            virtualVar = new VirtualVariable(var, varName, index);
        }
        variableWatcherManager.register(virtualVar);
        log("RegisterVar: " + varName + " ( " + ComVarID + " , " + index + " ) ");
        return 0;
    }

    @Override
    @JavascriptInterface
    public int UnRegisterVar(String varName) {
        variableWatcherManager
                .unregister(varName);
        log("UnregisterVar: " + varName);
        return 0;
    }

    public int SetVar(int ComVarID, byte[] VarValue) {
        // Raw bytes are passed on as given; only the registration of the ID is checked.
        return this.executeSetVar(ComVarID, VarValue);
    }

    public int SetVar(int ComVarID, Integer[] VarValue) {
        Variable variable = getVariableById(ComVarID);
        if (variable == null) {
            // -124 means the com variable ID is not registered.
            return -124;
        }

        int sizeOfWordInBytes = variable.getSizeOfWordInBytes();
        int numberOfWords = variable.getNumberOfWords();
        // Each of the variable's words is encoded to sizeOfWordInBytes bytes and written in order
        // into a buffer sized to the variable's total size. VarValue needs at least numberOfWords
        // entries; extra entries are ignored, and too few throw ArrayIndexOutOfBoundsException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(variable.getTotalSizeInBytes());
        for (int i = 0 ; i < numberOfWords ; i++) {
            byte[] value = Helper.IntToOpaque(VarValue[i], sizeOfWordInBytes);
            byteBuffer.put(value, 0, sizeOfWordInBytes);
        }
        return this.executeSetVar(variable, byteBuffer.array());
    }

    public int SetVar(int ComVarID, Integer VarValue) {
        Variable variable = getVariableById(ComVarID);
        if (variable == null) {
            return -124;
        }

        int sizeOfWordInBytes = variable.getSizeOfWordInBytes();
        // A single value is encoded into one word of the variable's word size.
        return this.executeSetVar(variable, Helper.IntToOpaque(VarValue, sizeOfWordInBytes));
    }

    @Override
    @JavascriptInterface
    public int SetVar(int ComVarID, String VarValue) {
        try {
            // A non-numeric string such as "abc", or null, makes Integer.valueOf throw
            // NumberFormatException, which returns -128.
            return SetVar(ComVarID, Integer.valueOf(VarValue));
        } catch (NumberFormatException e) {
            return -128;
        }
    }

    @Override
    @JavascriptInterface
    public int SetArrayVar(int ComVarID, String[] VarValue) {
        try {
            // Every string is parsed before anything is sent. A bad number, or fewer entries than
            // the variable has words, ends in -128.
            Integer[] values = new Integer[VarValue.length];
            for (int i = 0 ; i < VarValue.length ; i++) {
                values[i] = Integer.valueOf(VarValue[i]);
            }
            return SetVar(ComVarID, values);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return -128;
        }
    }

    @Override
    @JavascriptInterface
    public int GetVar(String varName) {
        int ret = 0;
        try {
            // Also catches exceptions that escape performGetVar, which mostly handles its own.
            ret = performGetVar(varName);
        } catch (Exception e) {
            ret = -96;
            log(e.toString());
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public int GetCurrentHostProtocol() {
        return performCommand(MethodType.GET, "/1024//3", null, DecoderMapFactory.signedIntegerDecoder,
                "GetCurrentHostProtocol");
    }

    @Override
    @JavascriptInterface
    public int GetHostProtocols() {
        return performCommand(MethodType.GET, "/1024//21", null, DecoderMapFactory.signedIntegerDecoder,
                "GetHostProtocols");
    }

    @Override
    @JavascriptInterface
    public int GetTargetProtocols() {
        return performCommand(MethodType.GET, "/1027//20", null, DecoderMapFactory.signedIntegerDecoder,
                "GetTargetProtocols");
    }

    @Override
    @JavascriptInterface
    public int GetCurrentTargetProtocol() {
        return performCommand(MethodType.GET, "/1027//1", null, DecoderMapFactory.signedIntegerDecoder,
                "GetCurrentTargetProtocol");
    }

    @Override
    @JavascriptInterface
    public int ConnectTarget() {
        // POST commands below carry no body; success is reported as onNotify<Method>(codeRet).
        return performCommand(MethodType.POST, "/1027//3", null, null, "ConnectTarget");
    }

    @Override
    @JavascriptInterface
    public int DisconnectTarget() {
        return performCommand(MethodType.POST, "/1027//4", null, null, "DisconnectTarget");
    }

    @Override
    @JavascriptInterface
    public int ResetTarget() {
        return performCommand(MethodType.POST, "/1027//5", null, null, "ResetTarget");
    }

    @Override
    @JavascriptInterface
    public int GetTargetName() {
        return performCommand(MethodType.GET, "/1024//9", null, DecoderMapFactory.stringDecoder, "GetTargetName");
    }

    @Override
    @JavascriptInterface
    public int GetTargetConfigVersion() {
        // The raw body is turned into a version string by the dedicated decoder instead of the
        // plain string decoder.
        return performCommand(MethodType.GET, "/1024//10", null, DecoderMapFactory.byteArrayToVersionString,
                "GetTargetConfigVersion");
    }

    @Override
    @JavascriptInterface
    public int GetTargetFirmwareVersion() {
        return performCommand(MethodType.GET, "/1027//6", null, DecoderMapFactory.stringDecoder,
                "GetTargetFirmwareVersion");
    }

    @Override
    @JavascriptInterface
    public int ResetGartaRia() {
        return performCommand(MethodType.POST, "/3//4", null, null, "ResetGartaRia");
    }

    @Override
    @JavascriptInterface
    public int DatalogRun() {
        return performCommand(MethodType.POST, "/1031//0", null, null, "DatalogRun");
    }

    @Override
    @JavascriptInterface
    public int DatalogStop() {
        return performCommand(MethodType.POST, "/1031//1", null, null, "DatalogStop");
    }

    @Override
    @JavascriptInterface
    public int GetGartaRiaDatalogIsRunning() {
        return performCommand(MethodType.GET, "/1031//0", null, DecoderMapFactory.signedIntegerDecoder,
                "GetGartaRiaDatalogIsRunning");
    }

    @Override
    @JavascriptInterface
    public int GetGartaRiaErrorCode() {
        return performCommand(MethodType.GET, "/3//11", null, DecoderMapFactory.signedIntegerDecoder,
                "GetGartaRiaErrorCode");
    }

    @Override
    @JavascriptInterface
    public int ResetGartaRiaErrorCode() {
        return performCommand(MethodType.POST, "/3//12", null, DecoderMapFactory.signedIntegerDecoder,
                "ResetGartaRiaErrorCode");
    }

    @Override
    @JavascriptInterface
    public int GetGartaRiaSerialNumber() {
        return performCommand(MethodType.GET, "/3//2", null, DecoderMapFactory.stringDecoder, "GetGartaRiaSerialNumber");
    }

    @Override
    @JavascriptInterface
    public int GetGartaRiaLocalPublicPwd() {
        return performCommand(MethodType.GET, "/1024//60", null, DecoderMapFactory.stringDecoder,
                "GetGartaRiaLocalPublicPwd");
    }

    @Override
    @JavascriptInterface
    public int GetGartaRiaModuleType() {
        return performCommand(MethodType.GET, "/3//1", null, DecoderMapFactory.signedIntegerDecoder,
                "GetGartaRiaModuleType");
    }

    @Override
    @JavascriptInterface
    public int GetGartaRiaModuleManufacturer() {
        return performCommand(MethodType.GET, "/3//0", null, DecoderMapFactory.stringDecoder,
                "GetGartaRiaModuleManufacturer");
    }

    @Override
    @JavascriptInterface
    public int GetGartaRiaFirmwareVersion() {
        return performCommand(MethodType.GET, "/3//3", null, DecoderMapFactory.stringDecoder,
                "GetGartaRiaFirmwareVersion");
    }

    @Override
    @JavascriptInterface
    public int GetGartaRiaMemoryFree() {
        return performCommand(MethodType.GET, "/3//10", null, DecoderMapFactory.signedIntegerDecoder,
                "GetGartaRiaMemoryFree");
    }

    /**
     * Records the message for GetLastErrorMsg, then calls onNotifyError(commandName, code). The
     * message is kept even when refresh is disabled and the callback is dropped.
     */
    public void notifyError(String commandName, int codeRet) {
        lastErrorMessage = "Command " + commandName + " error code ret = " + codeRet;
        Log.e(TAG, lastErrorMessage);
        refreshUI("onNotifyError", commandName, codeRet);
    }

    /**
     * Execute call: call on `onNotify{methodName}({codeRet})`
     *
     * @param methodName - name of the method. Ex. 'Login'
     * @param codeRet - error code
     */
    private void notifyCallback(@NonNull String methodName, @NonNull byte codeRet) {
        refreshUI(JS_NOTIFY + methodName, codeRet);
    }

    /**
     * Notify command result to Webview. Can execute callback: onNotify{methodName}(params...)
     * or onNotifyError(commandName, errorCode) for error
     *
     * @param command         executed command
     * @param response        response
     * @param decoder         optional body decoder for GET results
     * @param methodName      method name. Ex: SetVar
     * @param variableHMIName variable name for GetVar and SetVar
     */
    public void notifyCommandResult(
            @NonNull Command command,
            @NonNull Response response,
            @Nullable BodyConverter decoder,
            @NonNull String methodName, @Nullable String variableHMIName
    ) {
        // The code is read before the null check on command, so a null response would fail here.
        byte codeRet = response.codeRet();
        String notificationName = JS_NOTIFY + methodName;
        if (command == null) {
            Log.e(TAG, "notifyCommandResult with null command");
            return;
        }
        // A failure goes to onNotifyError with the command path and response code, and skips all
        // success callbacks below.
        if (!response.isSuccessful()) {
            notifyError(command.getCommand(), response.codeRet());
            return;
        }

        // GetVar results are reported per virtual variable name, not through the generic method
        // switch, so the webview sees onNotifyGetVar(name, 0, value). SetVar is sent by com
        // variable ID with no name, so it is reported as a POST: onNotifySetVar(codeRet).
        if (methodName.equals(NOTIFY_GET_VAR)) {
            VariableWatcher watcher = this.variableWatcherManager.getWatcherForVirtualVariableName(variableHMIName);
            // An unregistered name still gets a callback, onNotifyGetVar(name, -96), with no
            // value.
            if (watcher == null) {
                Log.e(TAG, "Variable " + variableHMIName + " is not registered");
                refreshUI(notificationName, variableHMIName, (byte) -96);
            } else {
                // Uses the same decoding as the polling listener, so polled and requested values
                // look alike to the page.
                Object result = variableValueToResult(watcher.getVariable(), response.rawBody());
                refreshUI(notificationName, variableHMIName, 0, result);
            }
        } else {
            switch (command.getMethod()) {
                case PUT:
                case POST:
                    // Write methods report only the response code, widened to int.
                    refreshUI(notificationName, (int) codeRet);
                    break;
                case GET:
                    Object result;
                    // A GET body is decoded when a decoder was given. A decode failure is logged
                    // and reported as a null value with status 0, not as an error.
                    if (response.hasBody()) {
                        result = response.rawBody();

                        if (decoder != null) {
                            try {
                                result = decoder.decode((byte[]) result);
                            } catch (Exception e) {
                                Log.e(TAG, "Cannot decode body: " + e.getMessage(), e);
                                result = null;
                            }
                        }
                        refreshUI(notificationName, 0, result);
                    } else {
                        // A successful GET without a body reports only the status 0.
                        refreshUI(notificationName, 0);
                    }
                default:
                    break;
            }
        }
    }

    private int performTask(AsyncTask<Object, Object, Object> task, String methodName) {
        return 0;
    }

    private int executeSetVar(Variable variable, byte[] value) {
        int ret;
        try {
            // Builds the set-value request from the com variable's ID. Any exception while
            // building or queuing it gives -96.
            Command command = device.service.variable.setValue(variable.getID(), value).request();
            ret = this.performCommand(command, NOTIFY_SET_VAR);
        } catch (Exception e) {
            ret = -96;
        }
        return ret;
    }

    /**
     * Execute com var post
     *
     * @param ComVarID com variable id
     * @param value    raw value
     * @return -124 if Variable not declared
     */
    private int executeSetVar(int ComVarID, byte[] value) {
        Variable variable = getVariableById(ComVarID);
        if (variable == null) {
            return -124;
        }
        return this.executeSetVar(variable, value);
    }

    private Variable getVariableById(int ComVarID) {
        // Returns null when no watcher exists for the ID; callers turn that into -124.
        VariableWatcher watcher = this.variableWatcherManager.get(ComVarID);
        if (watcher == null) {
            return null;
        }
        return watcher.getVariable();
    }

    protected void notifyInternalError(Command command, Exception e) {
        Log.e(TAG, "Error while executing command " + command + ": " + e.getMessage(), e);
        // Uses the command path as the name, the same as for unsuccessful responses, with -96 as
        // the code.
        notifyError(command.getCommand(), -96);
    }

    private int performCommand(Command command, String methodName) {
        // Sends without a decoder, which is enough for SetVar because write results report only
        // the code.
        return performCommand(command, null, methodName);
    }

    protected int performCommand(MethodType method, String uri, byte[] body, BodyConverter decoder, String methodName) {
        return performCommand(new Command(method, uri, body), decoder, methodName);
    }

    protected int performGetVar(String varName) {
        try {
            // Resolves the virtual name to its com variable ID. An unregistered name fails here
            // with a null watcher, which is logged and returned as -96.
            Integer id = this.variableWatcherManager.getWatcherForVirtualVariableName(varName).getVariable().getID();
            Command command = device.service.variable.getValue(id).request();
            PerformCommandTask task = new PerformCommandTask();
            // Runs on the thread pool executor, so GetVar requests need not wait behind other
            // commands on AsyncTask's default serial executor. The fourth parameter carries the
            // name through to notifyCommandResult.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, command, null, NOTIFY_GET_VAR, varName);
            return 0;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return -96;
    }

    protected <T> int performCall(Call<T> call, String methodName) {
        return this.performCommand(call.request(), call.decoder(), methodName);
    }

    /**
     * Returns 0 once the task is queued, and the result reaches the page only from onPostExecute.
     * If queuing throws, the page gets onNotifyError with -96 and -96 is returned.
     */
    protected int performCommand(Command command, BodyConverter decoder, String methodName) {
        try {
            Log.v(TAG, "performCommand " + command + " | " + methodName);
            PerformCommandTask task = new PerformCommandTask();
            task.execute(command, decoder, methodName);
            return 0;
        } catch (Exception e) {
            notifyInternalError(command, e);
        }
        return -96;
    }

    private void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * One task per command: doInBackground stores its inputs and the response in fields, so that
     * onPostExecute, on the main thread, can report them.
     */
    class PerformCommandTask extends AsyncTask<Object, Void, Integer> {
        private Response resultMessage;
        private Command command;
        private BodyConverter decoder;
        private String methodName;
        private String variableHMIName;
        private DeviceClientException mError;

        @Override
        protected void onPostExecute(Integer result) {
            // The two checks are independent, but doInBackground never leaves both an error and a
            // response set.
            if (mError != null) {
                Log.e(TAG, "Error " + mError.getMessage(), mError);
                notifyInternalError(command, mError);
            }
            if (resultMessage != null) {
                notifyCommandResult(
                        command, resultMessage,
                        decoder,
                        methodName, // Ex: SetVar
                        variableHMIName
                );
            }
        }

        // params: Command command, BodyConverter decoder, String methodName, String variableHMIName
        @Override
        protected Integer doInBackground(Object... params) {
            // With no parameters, nothing is stored, so onPostExecute reports nothing.
            if (params == null || params.length == 0) {
                return -96;
            }
            try {
                command = (Command) params[0];
                // Parameter order is fixed: params[1] must exist even when it is a null decoder,
                // while methodName and variableHMIName may be left off.
                decoder = (BodyConverter) params[1];
                methodName = params.length > 2 ? (String) params[2] : null;
                variableHMIName = params.length > 3 ? (String) params[3] : null;
                resultMessage = device.getClient().send(command);
                // onPostExecute ignores this value and works from the stored fields.
                return (int) resultMessage.codeRet();
            } catch (DeviceClientException e) {
                this.mError = e;
                // A client exception leaves resultMessage null, so onPostExecute reports
                // onNotifyError(command, -96) instead.
                return -1;
            }
        }
    }
}
