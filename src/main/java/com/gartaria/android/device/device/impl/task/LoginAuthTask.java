/*
 * Logs a user into a GartaRia device and reports the outcome to callbacks. doInBackground chooses
 * between a SCRAM login and a plain or hashed credential login using the device's interface lock
 * options. When the constructor was not given those options, it first reads them from the device.
 * Any failure leaves the returned state null and records a cause in error. onPostExecute then
 * stores a non-null state on the device and gives each callback either the new state or that
 * cause. A SCRAM login also installs the session key on the device and turns encryption on.
 */
package com.gartaria.android.device.device.impl.task;

import android.util.Log;

import com.gartaria.android.core.util.KeoComCrypto;
import com.gartaria.android.device.api.client.response.DeviceResponseError;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.device.auth.AbstractLoginAuthTask;
import com.gartaria.android.device.api.device.auth.AuthStateChangeCallback;
import com.gartaria.android.device.api.device.auth.DeviceAuth;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.config.ResultCode;
import com.gartaria.android.device.device.impl.model.InterfaceLock;
import com.gartaria.android.device.device.impl.model.LoginCredential;
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed;
import com.gartaria.android.device.device.impl.scram.ScramAuth;

public class LoginAuthTask extends AbstractLoginAuthTask {

    private static final String TAG = "LoginAuthTask";
    private final GartaRiaDevice device;
    private final String username;
    private final String password;

    /**
     * doInBackground reads these from the device and stores them here when they are still null,
     * before it chooses the login path.
     */
    private InterfaceLock interfaceLockOptions;

    /**
     * Saved by doInBackground so that onPostExecute can notify the same callbacks; error carries
     * the failure cause from the background step to onPostExecute.
     */
    private AuthStateChangeCallback[] callbacks;
    private Exception error;

    public LoginAuthTask(GartaRiaDevice device, String username,
                  String password) {
        this.device = device;
        this.username = username;
        this.password = password;
    }

    /**
     * Passing the lock options up front skips the getLock request in doInBackground.
     */
    public LoginAuthTask(GartaRiaDevice device, String username,
                  String password, InterfaceLock interfaceLockOptions) {
        this(device, username, password);
        this.interfaceLockOptions = interfaceLockOptions;
    }

    @Override
    protected DeviceAuth.AuthState doInBackground(AuthStateChangeCallback... callbacks) {
        this.callbacks = callbacks;
        DeviceAuth.AuthState state = null;
        try {
            if (interfaceLockOptions == null) {
                Log.d(TAG, "Reading interface lock options from device...");
                Response<InterfaceLock> lockResponse = device.service.gartaria.getLock().execute();
                interfaceLockOptions = lockResponse.body();
            }

            if (interfaceLockOptions.getScramActivated()) {
                state = scramLogin();
            } else {
                state = regularLogin();
            }
        } catch (Exception e) {
            error = e;

        }
        return state;
    }

    private DeviceAuth.AuthState regularLogin() throws Exception {
        Log.i(TAG, "regularLogin");
        Response<Void> loginResponse;

        // The hashPassword option decides how the password is sent: as a client-side hash through
        // loginWithHash, or as given through login.
        if (interfaceLockOptions.getHashPassword()) {
            //Hash password client side
            byte[] hashedPassword = KeoComCrypto.GartaRia_Session_Password_Hash(password);
            LoginCredentialHashed credential = new LoginCredentialHashed(username, hashedPassword);
            loginResponse = device.service.gartaria.loginWithHash(credential).execute();
        } else {
            LoginCredential credential = new LoginCredential(username, password);
            loginResponse = device.service.gartaria.login(credential).execute();
        }
        if (!loginResponse.isSuccessful()) {
            // Status 401 or 406 becomes a DeviceAuth.Error for a bad login or password, and 503
            // becomes one for too many attempts. Any other code keeps the whole response in a
            // DeviceResponseError. Returning null instead of throwing still leads onPostExecute to
            // call onAuthFailure with this error.
            byte status = loginResponse.codeRet();
            if (status == ResultCode.GARTARIA_401_UNAUTHORIZED ||
                    status == ResultCode.GARTARIA_406_NOT_ACCEPTABLE) {
                this.error = new DeviceAuth.Error("Invalid login/password");
            } else if (status == ResultCode.GARTARIA_503_SERVICE_UNAVAILABLE) {
                this.error = new DeviceAuth.Error("Too many login attempt");
            } else {
                this.error = new DeviceResponseError(loginResponse);
            }
            return null;
        }
        return new DeviceAuth.AuthState(username);
    }

    private DeviceAuth.AuthState scramLogin() throws Exception {
        Log.i(TAG, "scramLogin");
        ScramAuth scramAuth = new ScramAuth(this.device);
        scramAuth.login(new ScramAuth.Credentials(username, password));
        Log.d(TAG, "Scram login successful!");
        // The state carries the SCRAM session key. The same key is then set on the device before
        // encryption is enabled.
        DeviceAuth.AuthState authState =  new DeviceAuth.AuthState(username, DeviceAuth.AuthState.State.LOGGED_IN, scramAuth.getSessionKey());
        device.setSessionKey(scramAuth.getSessionKey());
        device.enableEncryption(true);
        return authState;
    }

    @Override
    protected void onPostExecute(DeviceAuth.AuthState newAuthState) {
        // The device's auth state is set once, whether or not callbacks were given.
        if (newAuthState != null) {
            device.setAuthState(newAuthState);
        }
        if (callbacks != null) {
            for (AuthStateChangeCallback callback : callbacks) {
                if (newAuthState != null) {
                    callback.onNewAuthState(newAuthState);
                } else {
                    callback.onAuthFailure(error);
                }
            }
        }
    }
}
