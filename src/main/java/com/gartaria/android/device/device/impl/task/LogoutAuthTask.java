/*
 * Logs the device out and always reports the resulting auth state to the callbacks as a new state,
 * never as a failure.
 */
package com.gartaria.android.device.device.impl.task;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.device.api.device.auth.AbstractLogoutAuthTask;
import com.gartaria.android.device.api.device.auth.AuthStateChangeCallback;
import com.gartaria.android.device.api.device.auth.DeviceAuth;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

public class LogoutAuthTask extends AbstractLogoutAuthTask {
    private final static String TAG = "LogoutAuthTask";

    private final GartaRiaDevice device;

    private AuthStateChangeCallback[] callbacks;
    private Throwable error;

    public LogoutAuthTask(GartaRiaDevice device) {
        this.device = device;
    }

    @NonNull
    @Override
    protected DeviceAuth.AuthState doInBackground(@Nullable AuthStateChangeCallback... callbacks) {
        this.callbacks = callbacks;
        try {
            // Encryption is turned off before the logout request is sent. If any step throws, the
            // error is logged and kept and setAuthState is skipped. The device's existing auth
            // state is then what gets returned.
            device.encryption(false);
            // The success flag is not checked, so only an exception stops the switch to ANONYMOUS.
            device.service.gartaria.logout().execute().successful();
            device.setAuthState(DeviceAuth.AuthState.ANONYMOUS);
        } catch(Throwable e) {
            Log.e(TAG, e.getMessage(), e);
            this.error = e;
        }
        return device.getAuthState();
    }

    @Override
    protected void onPostExecute(DeviceAuth.AuthState result) {
        if (callbacks != null) {
            for (AuthStateChangeCallback callback : callbacks) {
                callback.onNewAuthState(result);
            }
        }
    }
}
