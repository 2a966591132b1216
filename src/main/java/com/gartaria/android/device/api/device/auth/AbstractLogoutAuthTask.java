/*
 * Background logout task fed auth callbacks, ending with the resulting AuthState.
 */
package com.gartaria.android.device.api.device.auth;

import android.os.AsyncTask;

public abstract class AbstractLogoutAuthTask extends AsyncTask<AuthStateChangeCallback, Void, DeviceAuth.AuthState> {
}
