/*
 * Runs a DeviceFactory's create off the main thread with Android's AsyncTask and reports the
 * outcome through ICallback: onStart before the work, then onSuccess with the device or onError
 * with the Throwable caught in the background. The error field carries a failure from
 * doInBackground to onPostExecute or onCancelled.
 */
package com.gartaria.android.device.device.impl.factory;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.device.api.device.factory.DeviceFactory;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

public class AsyncDeviceFactoryTask extends AsyncTask<DeviceFactory, Object, GartaRiaDevice> {

    private static final String TAG = "AsyncDeviceFactoryTask";

    @Nullable
    private final Context context;
    @NonNull
    private ICallback callback;
    @Nullable
    private Throwable error;

    public interface ICallback {
        void onStart();
        void onSuccess(GartaRiaDevice device);
        void onError(Throwable error);

    }

    /**
     * Leaves callback null; setCallback must run before the task finishes, otherwise onStart is
     * skipped and onPostExecute only logs a warning.
     */
    public AsyncDeviceFactoryTask(@NonNull Context context) {
        this.context =  context;
    }

    public AsyncDeviceFactoryTask(@NonNull Context context, @NonNull ICallback callback) {
        this.context =  context;
        this.callback = callback;
    }

    public AsyncDeviceFactoryTask setCallback(ICallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected GartaRiaDevice doInBackground(DeviceFactory... factories) {
        // Only the first factory is used; with none passed, this index throws before the try, so
        // no error is stored for the callbacks.
        DeviceFactory factory = factories[0];

        try {
            if(context == null) {
                throw new IllegalStateException("Context is null");
            }
            // A result that is not a GartaRiaDevice fails the cast and is reported like any other
            // error; a factory returning null without throwing leads to onError with a null error.
            return (GartaRiaDevice)factory.create(context);
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
            setError(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(GartaRiaDevice gartaRiaDevice) {

        // onCancelled also arrives here, so a cancelled task can still report a stored error but
        // never calls onSuccess, even when a device was created.
        if(isCancelled()) {
            Log.w(TAG, "Task has been cancelled. Do not call callbacks");

            if(error != null && callback != null) {
                callback.onError(error);
            }

            return;
        }
        if(callback == null) {
            Log.w(TAG, "Not callback has been defined");
            return;
        }

        if(gartaRiaDevice != null) {
            callback.onSuccess(gartaRiaDevice);
        } else {
            callback.onError(error);
        }
    }

    /**
     * A cancelled task ends here instead of in onPostExecute, which reports its stored error.
     */
    @Override
    protected void onCancelled(GartaRiaDevice gartaRiaDevice) {
        onPostExecute(gartaRiaDevice);
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isRunning() {
        return this.getStatus().equals(Status.RUNNING);
    }
}
