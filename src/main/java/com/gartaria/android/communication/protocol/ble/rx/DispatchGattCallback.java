/*
 * Receives each BluetoothGattCallback event and republishes it as an EventPayload on one shared
 * PublishSubject. Characteristic read, write and change events and descriptor read and write
 * events go one step further: the callback looks up the matching Characteristic through the
 * subclass's getRegisteredCharacteristic and calls its completion method. Connection state changes
 * also go to a BehaviorSubject, so a late subscriber gets the most recent state at once.
 * getErrors$ is a view of the same event stream with successful statuses filtered out. Subclasses
 * supply the characteristic lookup and a status-only services-discovered hook.
 */
package com.gartaria.android.communication.protocol.ble.rx;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.RequiresApi;

import com.gartaria.android.core.util.Helper;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * Dispatch GATT callback calls. DispatchGattCallback must be called every time an event occurs.
 * Dispatch the event to the corresponding characteristics.
 */

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class DispatchGattCallback extends BluetoothGattCallback {
    private static final String TAG = "DispatchGattCallback";

    /**
     * Event codes for the IntDef below, which lets Android lint check int parameters; source
     * retention keeps the annotation out of class files, and every value is distinct.
     */
    public static class EventType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                ON_CONNECTION_STATE_CHANGE,
                ON_CHARACTERISTIC_CHANGED,
                ON_CHARACTERISTIC_READ,
                ON_CHARACTERISTIC_WRITE,
                ON_DESCRIPTOR_WRITE,
                ON_DESCRIPTOR_READ,
                ON_MTU_CHANGED,
                ON_PHY_UPDATE,
                ON_PHY_READ,
                ON_SERVICE_DISCOVERED,
                ON_RELIABLE_WRITE_COMPLETE,
                ON_READ_REMOTE_RSSI
        })

        public @interface Values {}
        public static final int ON_CONNECTION_STATE_CHANGE = 1;
        public static final int ON_SERVICE_DISCOVERED = 2;
        public static final int ON_CHARACTERISTIC_READ = 3;
        public static final int ON_CHARACTERISTIC_CHANGED = 4;
        public static final int ON_DESCRIPTOR_WRITE = 5;
        public static final int ON_MTU_CHANGED = 6;
        public static final int ON_PHY_UPDATE = 7;
        public static final int ON_DESCRIPTOR_READ = 8;
        public static final int ON_PHY_READ = 9;
        public static final int ON_RELIABLE_WRITE_COMPLETE = 10;
        public static final int ON_READ_REMOTE_RSSI = 11;
        public static final int ON_CHARACTERISTIC_WRITE = 12;
    }

    /**
     * Pairs the callback status with the new profile state, e.g. BluetoothProfile.STATE_CONNECTED
     * (2) after a successful link.
     */
    public static class ConnectionStateChangeEvent {
        public final int status;
        public final int state;

        public ConnectionStateChangeEvent(int status, int state) {
            this.status = status;
            this.state = state;
        }
    }

    /**
     * data holds the callback arguments in a fixed order per type, always starting with the
     * BluetoothGatt, e.g. {gatt, mtu} for ON_MTU_CHANGED; readers must cast by position.
     */
    static class EventPayload {
        int type;
        Object[] data;
        public final int status;


        /**
         * Used for events Android reports without a status, such as characteristic changes, which
         * therefore never appear in getErrors$.
         */
        public EventPayload(int type, Object[] data) {
            this(type, data, BluetoothGatt.GATT_SUCCESS);
        }

        public EventPayload(int type, Object[] data, int status) {
            this.type = type;
            this.data = data;
            this.status = status;
        }

        @Override
        public String toString() {
            return "EventPayload{" +
                    "status=" + status +
                    ", type=" + type +
                    ", data=" + Arrays.toString(data) +
                    '}';
        }
    }

    /**
     * Replays the latest connection event to each new subscriber and is never completed.
     */
    private final BehaviorSubject<ConnectionStateChangeEvent> connectionState$ = BehaviorSubject.create();
    /**
     * Shared by all callbacks; it keeps nothing, so events raised before a subscription are lost
     * to that subscriber.
     */
    private final PublishSubject<EventPayload> events$ = PublishSubject.create();

    public Observable<ConnectionStateChangeEvent>  getConnectionState$() {
        return connectionState$;
    }

    public Observable<EventPayload> getEvents() {
        return this.events$;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @CallSuper
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i(TAG, "onConnectionStateChange(): status=" + status + ", newState: " + newState);
        ConnectionStateChangeEvent event = new ConnectionStateChangeEvent(status, newState);
        this.connectionState$.onNext(event);
        // The status travels in the payload's status field and the new state in data[1], so a
        // failed connection change also reaches getErrors$.
        this.events$.onNext(new EventPayload(EventType.ON_CONNECTION_STATE_CHANGE, new Object[]{gatt, newState}, status));
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @CallSuper
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.i(TAG, "onServicesDiscovered received: '" + status + "' for gatt " + gatt);
        // The subclass hook runs before the event is published, so subscribers of getEvents see
        // the discovery only after the hook has returned.
        this.onServicesDiscovered(status);
        this.events$.onNext(new EventPayload(EventType.ON_SERVICE_DISCOVERED, new Object[]{gatt},status));
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @CallSuper
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic,
                                     int status) {
        Log.d(TAG, "onCharacteristicRead: status:"+ status + ". characteristic: " + characteristic.getUuid() + ". Gatt: " + gatt);
        // The raw event is published before routing, whether or not a Characteristic is registered
        // for it.
        this.events$.onNext(new EventPayload(EventType.ON_CHARACTERISTIC_READ, new Object[]{gatt, characteristic},status));
        Characteristic registered = this.getRegisteredCharacteristic(characteristic);
        if (registered != null) {
            registered.onReadComplete(characteristic, status);
        } else {
            Log.w(TAG, "onCharacteristicRead NO ACTION DEFINED");
        }
    }

    @CallSuper
    @Override
    public synchronized void  onCharacteristicChanged(BluetoothGatt gatt,
                                                      BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        Log.d(TAG, "onCharacteristicChanged characteristic: " + characteristic.getUuid() + ". Gatt: " + gatt +
                ", data: " + (data != null ? Helper.ByteArrayToHexString(data) : "NULL"));
        this.events$.onNext(new EventPayload(EventType.ON_CHARACTERISTIC_CHANGED, new Object[]{gatt, characteristic}));
        Characteristic registered = this.getRegisteredCharacteristic(characteristic);
        if (registered != null) {
            registered.onValueChanged(characteristic);
        } else {
            Log.w(TAG, "Received data on characteristic, but not action defined");
        }

    }

    @CallSuper
    @Override
    public void  onCharacteristicWrite(BluetoothGatt gatt,
                                       BluetoothGattCharacteristic characteristic,
                                       int status) {
        Log.d(TAG, "onCharacteristicWrite() status: " + status + ". characteristic: " + characteristic + ". Gatt: " + gatt);
        this.events$.onNext(new EventPayload(EventType.ON_CHARACTERISTIC_WRITE, new Object[]{gatt, characteristic}, status));
        Characteristic registered = this.getRegisteredCharacteristic(characteristic);
        if (registered != null) {
            // Only the status is passed on; the written value itself is not compared here.
            registered.onWriteComplete(status);
        } else {
            Log.w(TAG, "onCharacteristicRead NO ACTION DEFINED");
        }
    }

    @CallSuper
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.d(TAG, "onDescriptorWrite() status: " + status + ". Characteristic: " + descriptor.getCharacteristic().getUuid() + ", descriptor value: " + Helper.ByteArrayToHexString(descriptor.getValue()) + ". Gatt: " + gatt);
        this.events$.onNext(new EventPayload(EventType.ON_DESCRIPTOR_WRITE, new Object[]{gatt, descriptor}, status));
        // Descriptors are routed through their parent characteristic, so the registered
        // Characteristic that owns the descriptor gets the result.
        Characteristic characteristic = this.getRegisteredCharacteristic(descriptor.getCharacteristic());

        if (characteristic != null) {
            characteristic.onDescriptorWrite(status, descriptor);
        } else {
            Log.w(TAG, "onCharacteristicRead NO ACTION DEFINED for characteristic " + descriptor.getCharacteristic().getUuid());
        }
    }

    @CallSuper
    @Override
    public void  onMtuChanged(BluetoothGatt gatt,
                              int mtu,
                              int status) {
        // MTU changes are only published and logged; no Characteristic is notified.
        this.events$.onNext(new EventPayload(EventType.ON_MTU_CHANGED, new Object[]{gatt, mtu}, status));
        Log.d(TAG, "onMtuChanged() status: " + status + ". mtu: " + mtu + ". Gatt: " + gatt);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d(TAG, "onMtuChanged: SUCCESS ");
        } else {
            Log.e(TAG, "onMtuChanged FAILED: " + status);
        }
    }

    @CallSuper
    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        Log.d(TAG, "onPhyUpdate");
        // The two PHY ints are boxed into Integers and stored as data[1] and data[2].
        this.events$.onNext(new EventPayload(EventType.ON_PHY_UPDATE,
                new Object[]{gatt, txPhy, rxPhy},
                status));
    }

    @CallSuper
    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        Log.d(TAG, "onPhyRead");
        this.events$.onNext(new EventPayload(EventType.ON_PHY_READ,
                new Object[]{gatt, txPhy, rxPhy},
                status));
    }

    @CallSuper
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.d(TAG, "onDescriptorRead");
        this.events$.onNext(new EventPayload(EventType.ON_DESCRIPTOR_READ,
                new Object[]{gatt, descriptor},
                status));
        Characteristic characteristic = this.getRegisteredCharacteristic(descriptor.getCharacteristic());
        if(characteristic != null) {
            characteristic.onDescriptorRead(status, descriptor);
        } else {
            Log.w(TAG, "onDescriptorRead NO ACTION DEFINED");
        }
    }

    @CallSuper
    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        Log.d(TAG, "onReliableWriteCompleted");
        this.events$.onNext(
                new EventPayload(
                        EventType.ON_RELIABLE_WRITE_COMPLETE,
                        new Object[]{gatt},
                        status
        ));
    }

    @CallSuper
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Log.d(TAG, "onReadRemoteRssi");
        // The RSSI is boxed into data[1]; nothing is routed to a Characteristic.
        this.events$.onNext(
                new EventPayload(
                        EventType.ON_READ_REMOTE_RSSI,
                        new Object[]{gatt, rssi},
                        status
                ));
    }

    public Observable<EventPayload> getErrors$() {
        // Builds a new filtered view on each call; like events$, it only carries events that
        // arrive after subscription.
        return this.events$.filter((payload) -> payload.status != BluetoothGatt.GATT_SUCCESS);
    }

    /**
     * Called with the discovery status before the ON_SERVICE_DISCOVERED event is published.
     */
    protected abstract void onServicesDiscovered(int status);
    /**
     * A null result means the event was still published but not routed, and only a warning is
     * logged.
     */
    protected abstract Characteristic getRegisteredCharacteristic(BluetoothGattCharacteristic characteristic);
}
