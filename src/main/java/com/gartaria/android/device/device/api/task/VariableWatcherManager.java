/*
 * Owns the set of variable watchers, keyed by variable ID, and drives their reads from one
 * background loop. Registering a virtual variable finds or creates the watcher for its parent
 * variable. It also routes that virtual variable's change callback to a single manager-level
 * listener. `startLoop` runs a task that polls every 10 ms while the client is connected. It sends
 * each due watcher's request and hands the reply back through `publishProgress`. On the UI side,
 * `onProgressUpdate` passes the reply body to the watcher's `newValues`. Map access is mostly
 * guarded by locking on the `watchers` map itself.
 */
package com.gartaria.android.device.device.api.task;

import android.os.AsyncTask;
import android.util.Log;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.device.api.client.exceptions.DeviceClientException;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.webapp.onnotifyapi.Variable;
import com.gartaria.android.device.webapp.onnotifyapi.VirtualVariable;

import java.util.ArrayList;
import java.util.HashMap;

public class VariableWatcherManager {
    private static final String TAG = "VariableWatcherManager";

    private HashMap<Integer, VariableWatcher> watchers;
    private GartaRiaClient mGartaRiaClient;
    private Looper task;
    private VariableChangeListener listener;

    public VariableWatcherManager(GartaRiaClient mGartaRiaClient) {
        this.watchers = new HashMap<>();
        this.mGartaRiaClient = mGartaRiaClient;
    }

    public VariableWatcher register(Variable v) {
        VariableWatcher newWatcher = new VariableWatcher(v, mGartaRiaClient);
        synchronized (watchers){
            // `put` replaces the map entry for a variable ID that is already present.
            watchers.put(v.getID(), newWatcher);
        }
        return newWatcher;
    }

    public VariableWatcher get(int id) {
        return watchers.get(id);
    }

    /**
     * Reuses the watcher for the parent variable's ID, or creates one. The nested `register` call
     * locks `watchers` again, which works because Java monitors are reentrant.
     */
    public void register(final VirtualVariable virtualVariable) {
        synchronized (watchers) {
            VariableWatcher v = watchers.get(virtualVariable.getVariable().getID());
            if (v == null) {
                v = register(virtualVariable.getVariable());
            }
            v.addVirtualVariable(virtualVariable);
            virtualVariable.setListener(new VirtualVariable.ValueChangeListener() {
                @Override
                public void onValueChanged(byte[] oldData, byte[] newData) {
                    // Reads `listener` when the change fires, not when registering, so a listener
                    // set later still receives changes.
                    if(listener != null)
                        listener.onVariableChange(virtualVariable);
                }
            });
        }
    }

    public void unregister(int variable) {
        synchronized (watchers){
            VariableWatcher destroyed = watchers.get(variable);
            if(destroyed == null)
                return;
            unregister(destroyed);
        }
    }

    /**
     * Removes the named virtual variable from every watcher that holds it; the watchers stay
     * registered even when left with none.
     */
    public void unregister(String variable) {
        synchronized (watchers) {
            for (VariableWatcher w : watchers.values()) {
                if (w.getVirtualVariable(variable) != null) {
                    w.removeVirtualVariable(variable);
                }
            }
        }
    }

    /**
     * `cancel(true)` interrupts the watcher's thread if its task is running, which ends its own
     * sleep loop. The map entry is removed whether or not the task was running.
     */
    void unregister(VariableWatcher watcher) {
        if (watcher == null) {
            return;
        }
        if (!watcher.isCancelled()) {
            Log.d(TAG, "Stopping watcher for variable " + watcher.getVariable().getID());
            watcher.cancel(true);
        }
        synchronized (watchers) {
            watchers.remove(watcher.getVariable().getID());
        }
    }

    public void unregisterAll() {
        // Iterate over a copy since unregister removes entries from the map
        for (VariableWatcher watcher : new ArrayList<>(watchers.values())) {
            this.unregister(watcher);
        }
    }

    /**
     * Returns the first watcher holding that name, or null when none does. `HashMap` order is
     * unspecified, so which watcher is returned is not fixed if several hold the name.
     */
    public VariableWatcher getWatcherForVirtualVariableName(String name) {
        synchronized (watchers) {
            VariableWatcher found = null;
            VirtualVariable varFound = null;
            for (VariableWatcher w : watchers.values()) {
                varFound = w.getVirtualVariable(name);
                if (varFound != null) {
                    found = w;
                    break;
                }
            }
            return found;
        }
    }


    /**
     * *************************************************************************************************
     * ******************************* LISTENER ****************************************************
     */
    public void setOnVariableChangeListener(VariableChangeListener e) {
        this.listener = e;
    }

    public static interface VariableChangeListener {
        void onVariableChange(VirtualVariable virtualVariable);
    }

    /**
     * *************************************************************************************************
     * ******************************* LOOPER ******************************************************
     */

    public void startLoop(){
        task = new Looper();
        // Runs on the shared thread pool rather than the default serial executor, so the loop does
        // not block other `AsyncTask`s.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stopLoop(){
        if(task != null && !task.isCancelled()){
            // Interrupts the loop's sleep, which ends `doInBackground` through its
            // `InterruptedException` branch.
            task.cancel(true);
        }
        task = null;
    }

    /**
     * Looper that will automatically pilot the acquisition of the watchers
     */
    public class Looper extends AsyncTask<Void, Object, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A watcher whose next time is at or before now is read on this pass. Because
            // `setAcqNextTime` is called only after `send` returns, a failed send leaves the time
            // unchanged, so that watcher is retried on the next pass about 10 ms later. The
            // `watchers` lock is held across each `send`, so registration calls wait for the whole
            // pass.
            try {
                while (!isCancelled()) {
                    Thread.sleep(10);
                    if (mGartaRiaClient != null) {
                        if (mGartaRiaClient.isConnected()) {
                            synchronized (watchers) {
                                for (VariableWatcher watcher : watchers.values()) {
                                    if (isCancelled()) {
                                        return null;
                                    }
                                    long nextTime = watcher.getAcqNextTime();
                                    long now = System.currentTimeMillis();

                                    if (nextTime <= now) {
                                        //Time to ask for a new packet of this variable.
                                        Log.d(TAG, "New ack time from " + watcher.getVariable());
                                        try {
                                            Response response = mGartaRiaClient.send(watcher.getRequest());
                                            watcher.setAcqNextTime();
                                            publishProgress(watcher, response);
                                        } catch (DeviceClientException e) {
                                            Log.e(TAG, e.getMessage(), e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "Thread was interrupted!");
            }catch (Throwable t){
                Log.e(TAG, "Unexpected error occurred: ", t);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            VariableWatcher watcher = (VariableWatcher) values[0];
            Response response = (Response) values[1];

            if (response.isSuccessful()) {
                byte[] body = response.rawBody();
                if(body == null){
                    Log.e(TAG, "Null body. Skipping... Message:" + response);
                    return;
                }
                watcher.newValues(body);
            } else {
                Log.e(TAG, "Invalid code ret for watcher request " + watcher.getRequest() + " => " + response.codeRet());
            }
        }

        @Override
        protected void onCancelled() {
            Log.i(TAG, "Watcher has been cancelled");
        }

    }

}
