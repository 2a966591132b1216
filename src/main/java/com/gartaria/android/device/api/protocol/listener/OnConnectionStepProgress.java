package com.gartaria.android.device.api.protocol.listener;

/**
 * Callback that reports progress through the steps of a connection.
 */
public interface OnConnectionStepProgress {

    /**
     * @param step     - step code
     * @param stepData Optional additional description
     */
    void onStepProgress(int step, Object stepData);

}
