/*
 * Background task that dequeues data log packets from a connected device one by one and publishes
 * each one through an MQTT client, reporting progress and errors to an optional Listener. The
 * device and the client must be set before the task runs, since doInBackground uses them without
 * checks. Each loop pass waits for a connection, reads one packet, publishes it and then sleeps
 * for the period. lastMessage holds a packet between its read and a successful publish, so a
 * packet whose upload failed gets one more attempt in the finally block before the task ends.
 */
package com.gartaria.android.device.datalog;

import android.os.AsyncTask;
import android.util.Log;

import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.device.api.client.exceptions.DeviceClientException;
import com.gartaria.android.device.api.client.exceptions.UnexpectedCodeRetException;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.config.ResultCode;
import com.gartaria.android.device.device.impl.model.SinglePacket;

import org.eclipse.paho.client.mqttv3.MqttException;

public class DataLogEngine extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "DataLogEngine";
    /**
     * Pause while the device is offline: 5 * 1000 = 5000 ms. The offline branch skips the regular
     * period sleep.
     */
    private static final long DEVICE_DISCONNECTED_WAIT = 5 * 1000L;
    /**
     * Pause after a 503 answer, also 5000 ms, added to the period sleep that follows it.
     */
    private static final long NO_MORE_PACKET_WAIT_DELAY = 5 * 1000L;
    /**
     * Default sleep between two iterations, in milliseconds, passed to Thread.sleep.
     */
    private static final long DEFAULT_DELAY_BETWEEN_TWO_DATALOG = 100;

    /**
     * Packet that has been read but not yet published. It is cleared only after a publish
     * completes, so it survives a failed upload for the final retry.
     */
    private Response lastMessage = null;
    private GartaRiaMQTTClient mqttClient;
    private GartaRiaDevice mGartaRiaDevice;

    private long mPeriod = DEFAULT_DELAY_BETWEEN_TWO_DATALOG;
    private Listener mListener;
    /**
     * Number of packet to send. Negative value means no limit
     */
    private int mLimit = -1;

    /**
     * Number of packet sent since this task is launched
     */
    private int readCount = 0;

    public DataLogEngine setMqttClient(GartaRiaMQTTClient mqttClient) {
        this.mqttClient = mqttClient;
        return this;
    }

    public DataLogEngine setDeviceClient(GartaRiaDevice gartaria) {
        this.mGartaRiaDevice = gartaria;
        return this;
    }

    public DataLogEngine setPeriod(long period) {
        this.mPeriod = period;
        return this;
    }

    /**
     * Restores the unlimited default; any negative limit has the same effect.
     */
    public DataLogEngine setNoLimit() {
        this.mLimit = -1;
        return this;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Runs until the task is cancelled or readCount reaches a non-negative limit. With
            // limit 3, reads run at counts 0, 1 and 2 and the loop stops at 3; with limit 0 the
            // loop is never entered.
            while ((mLimit < 0 || mLimit > readCount) && !isCancelled()) {
                Log.d(TAG, "Data log iteration " + readCount);
                // While the device is offline nothing is read and readCount does not grow, so the
                // limit counts only reads.
                if (!mGartaRiaDevice.isConnected()) {
                    Thread.sleep(DEVICE_DISCONNECTED_WAIT);
                    continue;
                }

                try {
                    Response response = this.getNextPacket();
                    // Stored before publishing, so that a publish failure leaves the packet
                    // available to publishLastPacketIgnoreError.
                    this.lastMessage = response;
                    this.publishLastPacket();

                    if (mListener != null) {
                        mListener.onPacketSent(response);
                    }
                } catch (UnexpectedCodeRetException e) {
                    Log.i(TAG, "Check data log packet count...");
                    int packetCount = mGartaRiaDevice.service.datalog.getPacketCount().get();
                    if (mListener != null) {
                        mListener.onPacketCountUpdate(packetCount);
                    }
                    // If there is no more packet, we wait until there is some
                    if (e.codeRet == ResultCode.GARTARIA_503_SERVICE_UNAVAILABLE) {
                        Log.d(TAG, "Waiting for more packet");
                        Thread.sleep(NO_MORE_PACKET_WAIT_DELAY);
                    } else {
                        // If the command failed for another reason we throw this error
                        throw e;
                    }
                } catch (DeviceClientException e) {
                    // In the case when we were not able to get a packet
                    Log.e(TAG, "Error while reading packet due to error: " + e.getMessage(), e);
                    // A read failure is only reported here; the loop goes on after the period
                    // sleep.
                    if (mListener != null) {
                        mListener.onGetNextPacketError(e, lastMessage);
                    }
                } catch (MqttException e) {
                    Log.e(TAG, "Packet read from device but not sent to the cloud: " + lastMessage);
                    Log.e(TAG, "Error detail: " + e.getMessage(), e);
                    Log.i(TAG, "Cancelling data logging due to this error");
                    cancel(true);

                    if (mListener != null) {
                        mListener.onUploadPacketError(e, lastMessage);
                    }
                }

                // Runs after every pass that did not take the offline continue, including the
                // error paths, so mPeriod also spaces out retries.
                Thread.sleep(mPeriod);
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "Data log engine task is being interrupted!");
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error: " + e);
            if (mListener != null) {
                mListener.onUploadPacketError(e, lastMessage);
            }
        } finally {
            // Runs on every exit path and gives a packet left unpublished one more upload attempt.
            publishLastPacketIgnoreError();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "Data logging task is now terminated");
    }

    /**
     * Publishes a leftover packet without propagating MqttException. If this attempt fails, the
     * packet is lost and is only logged and reported.
     */
    private void publishLastPacketIgnoreError() {
        if (lastMessage != null) {
            try {
                Log.i(TAG, "There is a last packet to publish before stopping service: " + lastMessage);
                this.publishLastPacket();
            } catch (MqttException ex) {
                Log.e(TAG, "PACKET LOST " + this.lastMessage + " due to error: " + ex.getMessage(), ex);
                if (mListener != null) {
                    mListener.onUploadPacketError(ex, lastMessage);
                }
            }
        }
    }

    private void publishLastPacket() throws MqttException {
        // Blocks until the publish completes. If publish or waitForCompletion throws, lastMessage
        // is not cleared.
        this.mqttClient.publish(this.lastMessage, 0).waitForCompletion();
        this.lastMessage = null;
    }

    /**
     * AsyncTask calls this only when the task was not cancelled, so onStop comes either from here
     * or from onCancelled, never from both.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        Log.d(TAG, "Datalogging finished");
        super.onPostExecute(aVoid);
        if (mListener != null) {
            mListener.onStop();
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, such as the one after an
     * upload error, so the listener still gets onStop.
     */
    @Override
    protected void onCancelled(Void aVoid) {
        Log.d(TAG, "Datalogging cancelled");
        if (mListener != null) {
            mListener.onStop();
        }
    }

    /**
     * Dequeues one packet synchronously and counts it before asserting that the code is
     * GARTARIA_205_CONTENT. A response with another code therefore still counts toward the limit
     * and still reaches onPacketFromDevice. If execute throws, nothing is counted.
     */
    protected Response getNextPacket() throws Exception {
        Response<SinglePacket> response = this.mGartaRiaDevice.service.datalog.dequeueOnePacket().execute();
        readCount += 1;
        if (this.mListener != null) {
            this.mListener.onPacketFromDevice(response);
        }

        response.assertCodeRetEquals(ResultCode.GARTARIA_205_CONTENT);
        return response;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public long getPeriod() {
        return mPeriod;
    }

    /**
     * A negative value means no limit. The limit is compared with readCount before each iteration,
     * so 0 stops the task before any read.
     */
    public DataLogEngine setLimit(int limit) {
        this.mLimit = limit;
        return this;
    }

    public int getLimit() {
        return this.mLimit;
    }

    /**
     * Callbacks invoked from doInBackground run on the worker thread. onStop runs from
     * onPostExecute or onCancelled, which AsyncTask calls on the main thread.
     */
    public interface Listener {
        void onPacketFromDevice(Response response);

        void onPacketSent(Response response);

        void onPacketCountUpdate(int count);

        void onUploadPacketError(Exception exception, Response packet);

        void onGetNextPacketError(Exception exception, Response packet);

        void onStop();
    }
}
