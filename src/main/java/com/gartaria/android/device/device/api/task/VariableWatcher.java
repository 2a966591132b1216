/*
 * Polls one device variable and fans each raw value packet out to the virtual variables that read
 * from it. A virtual variable with index -1 sees the whole packet, and any other index sees one
 * word cut out of it. The packet can be fetched by this task's own loop, which sends a fixed GET
 * request every `frequency` milliseconds, or fed in from outside through `newValues`. A separate
 * pair, `hasChanged` with `oldData`, compares each packet with the last one stored. The
 * acquisition and send timestamps and the force-refresh flag are kept here for callers that
 * schedule reads.
 */
package com.gartaria.android.device.device.api.task;

import android.os.AsyncTask;
import android.util.Log;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.device.api.client.exceptions.DeviceClientException;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.webapp.onnotifyapi.Variable;
import com.gartaria.android.device.webapp.onnotifyapi.VirtualVariable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class VariableWatcher extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "VariableWatcher";

    /**
     * Floor in milliseconds for the polling period, applied in the constructor.
     */
    private static final long MIN_ACK_FREQUENCY = 100;

    private final Variable mVariable;
    private final Command mRequest;
    private final GartaRiaClient mGartaRiaClient;

    /**
     * Keyed by `VirtualVariable.getName()`, so adding a second entry with the same name replaces
     * the first.
     */
    private HashMap<String, VirtualVariable> virtualVariables;

    /**
     * Absolute `System.currentTimeMillis()` time of the next read; it starts at 0, so the first
     * scheduled check is already due.
     */
    private long acqNext;
    private long lastSend;
    /**
     * Starts true, so `hasChanged` reports 1 for every call until `unForceRefresh()` is called.
     */
    boolean forceRefresh = true;
    /**
     * Holds the last packet compared by `hasChanged`; its capacity is fixed at the variable's
     * total size.
     */
    private final ByteBuffer oldData;
    private long frequency = MIN_ACK_FREQUENCY;

    public VariableWatcher(Variable var, GartaRiaClient client) {
        mVariable = var;
        // The variable's value resource, as VariableService.getValue reaches it.
        mRequest = Command.GET("/1029/" + mVariable.getID() + "/4");
        mGartaRiaClient = client;
        acqNext = 0;
        lastSend = 0;
        int size = mVariable.getTotalSizeInBytes();
        oldData = ByteBuffer.allocate(size);
        // The acquisition frequency is used as a period in milliseconds and is clamped up to the
        // floor; for example 50 becomes 100.
        frequency = mVariable.getAcqFreq();
        if (frequency < MIN_ACK_FREQUENCY) {
            frequency = MIN_ACK_FREQUENCY;
        }
        // Fills the buffer with 0xFF bytes, so a first packet containing any other byte compares
        // as changed.
        for (int i = 0; i < size; i++) {
            oldData.put((byte) 0xFF);
        }
        virtualVariables = new HashMap<>();
    }

    public Variable getVariable() {
        return mVariable;
    }

    public Command getRequest() {
        return mRequest;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Loops until the sleep is interrupted, for example by cancel(true). A failed send is only
        // logged, an unsuccessful reply is skipped, and the loop keeps polling.
        while (true) {
            try {
                Response response = mGartaRiaClient.send(mRequest);
                if (response.isSuccessful()) {
                    newValues(response.rawBody());
                }
            } catch (DeviceClientException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            try {
                Thread.sleep(frequency);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage(), e);
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.i(TAG, "onPostExecute() for variable: " + mVariable);
    }

    /**
     * *************************************************************************************
     * ****************************** VARIABLES ********************************************
     */
    public HashMap<String, VirtualVariable> getVirtualVaraibles() {
        return this.virtualVariables;
    }

    public VirtualVariable getVirtualVariable(String name) {
        return this.virtualVariables.get(name);
    }

    public boolean addVirtualVariable(VirtualVariable variable) {
        this.virtualVariables.put(variable.getName(), variable);
        return true;
    }

    public boolean removeVirtualVariable(String name) {
        return this.virtualVariables.remove(name) != null;
    }


    public ArrayList<VirtualVariable> newValues(byte[] data) {
        return newValues(ByteBuffer.wrap(data));
    }
    /**
     * *************************************************************************************
     * ****************************** UPDATE ***********************************************
     */
    public ArrayList<VirtualVariable> newValues(ByteBuffer data) {
        // Cuts each virtual variable's slice out of the packet and collects those whose
        // `hasChanged` accepts the new bytes. For a 2-byte word and index 3, the slice is bytes 6
        // and 7. If a slice runs past the packet end, `put` throws `IndexOutOfBoundsException`.
        // That is logged and only that variable is skipped. `notifyChange()` runs before the next
        // variable is examined.
        ArrayList<VirtualVariable> changed = new ArrayList<>();

        for (VirtualVariable var : virtualVariables.values()) {
            try {
                int wordNumber = var.getIndex();
                int wordLength = this.mVariable.getSizeOfWordInBytes();

                // if index == -1 don't cropped
                byte[] b = null;
                if (wordNumber != -1) {
                    // cropped bytes data
                    ByteBuffer croppedBuffer = ByteBuffer.allocate(wordLength);
                    croppedBuffer.put(data.array(), wordNumber * wordLength, wordLength);
                    b = croppedBuffer.array();
                } else {
                    // Uses the whole backing array, ignoring the buffer's position and limit.
                    b = data.array();
                }

                if (var.hasChanged(b)) {
                    changed.add(var);
                    var.notifyChange();
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "VariableHMI newValues exception: " + e.getMessage(), e);
            }
        }
        return changed;
    }

    public ByteBuffer getValue() {
        return oldData;
    }

    public Integer hasChanged(ByteBuffer newData) {

        /**
         *  Compares the new value with the stored one and stores the new value.
         *  Returns 1 when changed or forced, 0 when unchanged, -1 on a length mismatch.
         */

        if(forceRefresh){
            return 1;
        }

        // Compares whole capacities, not remaining bytes, so buffer position has no effect.
        int packetSize = newData.capacity();

        // A length mismatch returns before storing, so `oldData` keeps the previous packet; old
        // capacity 4 against new 6 gives -1.
        if (packetSize != oldData.capacity())
        {
            //Something's wrong... Data should always be the same length.
            return -1;
        }

        /**
         * Compare data of same length
         */
        boolean hasChanged = false;
        for (int i = 0; i < packetSize; i++)
        {
            if (newData.get(i) != oldData.get(i))
            {
                //Data has changed =>
                hasChanged = true;
                break;
            }
        }

        // Rewinds the position to 0 so the copy below overwrites from the start; without it `put`
        // would overflow the full buffer.
        oldData.clear();
        oldData.put(newData.array(), 0, newData.capacity());

        return hasChanged?1:0;
    }

    public long getAcqNextTime() {
        return acqNext;
    }

    public void setAcqNextTime() {
        // Schedules the next read one clamped period after now; the manager's loop calls this
        // after a successful send.
        acqNext = System.currentTimeMillis() + frequency;
    }

    public long getLastSendTime() {
        return lastSend;
    }

    public void setLastSendTime() {
        lastSend = System.currentTimeMillis();
    }

    public void forceRefresh(){
        this.forceRefresh = true;
    }

    public void unForceRefresh(){
        this.forceRefresh = false;
    }

    public boolean isForced() {
        return this.forceRefresh;
    }

}
