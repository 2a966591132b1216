/*
 * Turns one GATT characteristic's request-and-callback pairs into Rx observables. A caller starts
 * a read, a write or a descriptor write. That call parks an AsyncSubject in a field and issues the
 * Android GATT request. The matching on* method, invoked from DispatchGattCallback, later takes
 * the subject out of the field, clears the field and ends the subject with a value or an
 * InvalidGattStatusException. Notifications and indications skip the subjects and go to a shared
 * PublishSubject; turning them on or off needs two steps in order: local routing through
 * setCharacteristicNotification, then a write to the peripheral's client configuration descriptor.
 */
package com.gartaria.android.communication.protocol.ble.rx;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.OperationCanceledException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.ble.Constants;
import com.gartaria.android.communication.protocol.ble.exception.CannotReadDescriptorCharacteristicException;
import com.gartaria.android.communication.protocol.ble.exception.CannotReadValueCharacteristicException;
import com.gartaria.android.communication.protocol.ble.exception.CannotSetCharacteristicNotification;
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteCharacteristicException;
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteDescriptorException;
import com.gartaria.android.communication.protocol.ble.exception.InvalidGattStatusException;
import com.gartaria.android.core.util.Helper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.AsyncSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Wraps one GATT characteristic and turns its Android callbacks into Rx streams. At most one read,
 * one write and one descriptor write may be pending at a time; each is tracked by its own subject,
 * which is null when idle. An AsyncSubject keeps the result of a call that completes before the
 * caller subscribes.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class Characteristic {
    private static final String TAG = "Characteristic";
    @NonNull protected final BluetoothGatt gatt;
    @NonNull protected final BluetoothGattCharacteristic characteristic;

    /**
     * Carries each notified or indicated value to current subscribers only; it is never completed,
     * and values pushed before someone subscribes are not replayed.
     */
    @NonNull private PublishSubject<byte[]> values$;

    /**
     * Each of these is non-null only while its operation waits for a callback; a second request of
     * the same kind gets an IllegalArgumentException until the callback or a cancel clears the
     * field.
     */
    @Nullable private AsyncSubject<byte[]> write$;
    @Nullable private AsyncSubject<byte[]> read$;
    @Nullable private AsyncSubject<BluetoothGattDescriptor> writeDescriptor$;

    protected Characteristic(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothGatt gatt) {
        this.characteristic = characteristic;
        this.gatt = gatt;
        this.values$ = PublishSubject.create();
    }

    @NonNull
    public Observable<byte[]> values() {
        return values$;
    }

    // READ API

    @NonNull
    public Observable<byte[]> readValue() {
        Log.d(TAG, "read start");
        // The refusal is returned as an error observable rather than thrown, so callers handle it
        // the same way as a GATT failure.
        if(this.read$ != null) {
            return Observable.error(new IllegalArgumentException("Read operation already in progress"));
        }

        // As on the write path, the subject is in place before readCharacteristic is issued, so an
        // immediate completion callback finds it.
        this.read$ = AsyncSubject.create();
        Observable<byte[]> res = this.read$;

        if(!this.gatt.readCharacteristic(this.characteristic)) {
            Log.w(TAG, "Cannot write read on characteristic on first try. READ ENABLED: " + this.isValueReadable());
            this.read$.onError(new CannotReadValueCharacteristicException(this.gatt, this.characteristic));
            // The result is still returned after clearing the field, so the caller receives the
            // error; an AsyncSubject replays that terminal error to a late subscriber.
            this.read$ = null;
        }

        return res;
    }

    /**
     * Ends the pending read with OperationCanceledException and frees the slot; if no new read has
     * started, a callback that still arrives for the cancelled read finds read$ null and is
     * ignored.
     */
    public void cancelReadValue() {
        _cancelOperation(this.read$, "cancelReadValue");
        this.read$ = null;
    }

    /**
     * Same as cancelReadValue, for the pending write.
     */
    public void cancelWriteValue() {
        _cancelOperation(this.write$, "cancelWriteValue");
        this.write$ = null;
    }

    @NonNull
    public Observable<BluetoothGattDescriptor> writeDescriptor(BluetoothGattDescriptor info) {
        Log.d(TAG," writeDescriptor (" + this.getClass().getCanonicalName() + ") : " + info.getUuid());

        if(this.writeDescriptor$ != null) {
            return Observable.error(new IllegalArgumentException("Write descriptor operation already in progress"));
        }

        // The subject is set before the GATT call, so a completion that arrives at once finds its
        // handler.
        AsyncSubject<BluetoothGattDescriptor> subject = AsyncSubject.create();
        this.writeDescriptor$ = subject;
        // When Android refuses to queue the descriptor write, no callback will follow, so the slot
        // is freed at once and the error is returned directly.
        if (! this.gatt.writeDescriptor(info)) {
            this.writeDescriptor$ = null;
            return Observable.error(new CannotWriteDescriptorException(info));
        }
        return subject;
    }

    @NonNull
    public Observable<BluetoothGattDescriptor> readDescriptor(BluetoothGattDescriptor info) {
        Log.d(TAG, "readDescriptor: " + info.getUuid());
        if(!this.gatt.readDescriptor(info)) {
            return Observable.error(new CannotReadDescriptorCharacteristicException(this.gatt, info));
        }
        return Observable.error(new Error("Not implemented yet"));
    }

    // TODO: change by a wrapper ?
    @NonNull
    public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
        return this.characteristic;
    }
    // Write
    @NonNull
    public Observable<byte[]> writeValue(byte[] data) {
        Log.d(TAG, "write on " + this.characteristic.getUuid() + ": " + Helper.ByteArrayToHexString(data));
        if(this.write$ != null) {
            return Observable.error(new IllegalArgumentException("Write value operation already in progress"));
        }

        // The value is stored on the characteristic object first because writeCharacteristic sends
        // whatever value that object holds.
        this.characteristic.setValue(data);
        // The subject is set before the GATT call, so a completion that arrives at once finds its
        // handler. A refused write clears it again, so a later write is not blocked.
        AsyncSubject<byte[]> subject = AsyncSubject.create();
        this.write$ = subject;
        if(!this.gatt.writeCharacteristic(this.characteristic)) {
            this.write$ = null;
            Log.w(TAG, "Cannot write on characteristic on first try. WRITE ENABLED: " + this.isValueWritable()
                    + "/ Write type: " + this.characteristic.getWriteType());
            return Observable.error(new CannotWriteCharacteristicException(this.gatt, this.characteristic));
        }
        return subject;
    }

    public boolean isValueWritable() {
        // Masks the property bits: properties 0x0A (PROPERTY_READ 0x02 plus PROPERTY_WRITE 0x08)
        // AND 0x0C gives 0x08, so true; 0x02 alone gives 0, so false.
        return (this.characteristic.getProperties()&( BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
    }

    public boolean isValueReadable() {
        return (this.characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
    }

    // Notification / indication

    @NonNull
    public Observable<BluetoothGattDescriptor> enableNotification() {
        // Local routing is switched on first; if Android refuses it, the peripheral's descriptor
        // is left untouched.
        if(!this.gatt.setCharacteristicNotification(this.characteristic, true)) {
            return Observable.error(new CannotSetCharacteristicNotification(this.characteristic));
        }
        return this.writeClientConfiguration(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    @NonNull
    public Observable<BluetoothGattDescriptor> disableNotificationOrIndication() {
        // Uses the same order as enabling; DISABLE_NOTIFICATION_VALUE clears both the notification
        // and the indication bit of the descriptor.
        if(!this.gatt.setCharacteristicNotification(this.characteristic, false)) {
            return Observable.error(new CannotSetCharacteristicNotification(this.characteristic));
        }
        return this.writeClientConfiguration(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    @NonNull
    public ObservableSource<BluetoothGattDescriptor> enableIndication() {
        if(!this.gatt.setCharacteristicNotification(this.characteristic, true)) {
            return Observable.error(new CannotSetCharacteristicNotification(this.characteristic));
        }
        return this.writeClientConfiguration(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    @NonNull
    private Observable<BluetoothGattDescriptor> writeClientConfiguration(byte[] value) {
        // This returns null if the peripheral lacks the client configuration descriptor, which is
        // reported as an error.
        BluetoothGattDescriptor descriptor = this.characteristic.getDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIGURATION_DESC_UUID);
        if (descriptor == null) {
            return Observable.error(new CannotSetCharacteristicNotification(this.characteristic));
        }
        // The descriptor object holds the value that writeDescriptor sends. The write uses the
        // single-slot writeDescriptor path, so it fails with IllegalArgumentException while
        // another descriptor write is pending.
        descriptor.setValue(value);
        return this.writeDescriptor(descriptor);
    }

    // write on characteristic complete, called by DispatchGattCallback

    protected void onWriteComplete(int status) {
        Log.d(TAG, "onWriteComplete on - status = " + status);
        // Copied to a local and cleared before the subject is ended, so a subscriber that starts
        // another write from its onNext or onError handler finds the slot free.
        AsyncSubject<byte[]> subject = this.write$;
        if(subject != null) {
            this.write$ = null;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                subject.onError(new InvalidGattStatusException(this.gatt, status));
                return;
            }
            // An AsyncSubject emits only on completion and only if it holds a value, so this empty
            // array is what lets a subscriber, such as a concatMap waiting on the write, receive
            // one item and go on.
            subject.onNext(new byte[]{});
            subject.onComplete();
        }
    }

    /**
     * Unlike the other callbacks, read$ is cleared here even when no read is pending; the bytes
     * emitted come from the characteristic passed in by the callback.
     */
    public void onReadComplete(final BluetoothGattCharacteristic characteristic, int status) {
        Log.d(TAG, "onReadComplete on " + characteristic.getUuid() + " - status = " + status );
        AsyncSubject<byte[]> subject = this.read$;
        this.read$ = null;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d(TAG, "onReadComplete: error");
            if(subject != null) {
                subject.onError(new InvalidGattStatusException(this.gatt, status));
            }
            return;
        }
        Log.d(TAG, "onReadComplete: " + Helper.ByteArrayToHexString(characteristic.getValue()));
        if(subject != null) {
            subject.onNext(characteristic.getValue());
            subject.onComplete();
        }
    }

    /**
     * Forwarded even when nobody is subscribed, in which case the value is simply lost.
     */
    protected void onValueChanged(BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "onValueChanged on " + characteristic.getUuid() + " -> " + Helper.ByteArrayToHexString(characteristic.getValue()) );
        byte[] value = characteristic.getValue();
        this.values$.onNext(value);
    }

    protected final void onDescriptorWrite(int status, BluetoothGattDescriptor descriptor) {
        Log.d(TAG, "onDescriptorWrite on " + descriptor.getUuid());
        AsyncSubject<BluetoothGattDescriptor> subject = this.writeDescriptor$;
        if(subject != null) {
            this.writeDescriptor$ = null;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                subject.onError(new InvalidGattStatusException(this.gatt, status));
                return;
            }
            subject.onNext(descriptor);
            subject.onComplete();
        } else {
            Log.w(TAG, "onDescriptorWrite no handler...");
        }
    }

    protected void onDescriptorRead(int status, BluetoothGattDescriptor descriptor) {
        throw new Error("Not implemented yet");
    }

    /**
     * A null subject or one that has already completed is only logged; otherwise its subscribers
     * receive OperationCanceledException.
     */
    private void _cancelOperation(Subject<?> subject, String name) {
        Log.d(TAG, "_cancelOperation: " + name);
        if(subject == null || subject.hasComplete()) {
            Log.w(TAG, name + " no operation in progress");
            return;
        }
        subject.onError(new OperationCanceledException());
    }

    /**
     * Cancels the pending read and write; a pending descriptor write keeps its slot.
     */
    public void cancelPendingOperations() {
        this.cancelReadValue();
        this.cancelWriteValue();
    }

}
