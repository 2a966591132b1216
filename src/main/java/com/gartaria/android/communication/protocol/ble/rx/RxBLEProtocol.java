/*
 * Implements the generic communication protocol over a BLE peripheral. Connecting runs a blocking
 * Rx chain of connect, service discovery and notification setup, reporting each stage on a
 * BehaviorSubject of events. It then mirrors the peripheral's profile states into the inherited
 * connection status. Writes and request-response exchanges go to the data characteristic of the
 * peripheral's Lwm2mService, and send is serialized by the inherited sendLock.
 */
package com.gartaria.android.communication.protocol.ble.rx;

import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.ble.exception.InvalidGattStatusException;
import com.gartaria.android.communication.protocol.ble.rx.service.Lwm2mService;
import com.gartaria.android.device.api.protocol.AbstractComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;
import com.gartaria.android.device.api.protocol.exception.TimeOutException;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.api.rx.GetEventStream;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RxBLEProtocol extends AbstractComProtocol implements GetEventStream<Object, RxBLEProtocol.EventType> {
    private static final String TAG = "RxBLEProtocol";

    @NonNull
    private final BLEPeripheral peripheral;

    public enum EventType {
        BLUETOOTH_SERVICE_DISCOVERED,
        BLUETOOTH_COMMUNICATION_CHANEL_SETUP,
        BLUETOOTH_CONNECTING,
        BLUETOOTH_CONNECTED
    }

    @NonNull
    private final BehaviorSubject<Event<Object, EventType>> events$;

    @Nullable
    private Disposable connectionStateSubscription;

    public RxBLEProtocol(BLEPeripheral peripheral) {
        super();
        this.peripheral = peripheral;
        this.events$ = BehaviorSubject.create();
        // No field keeps this subscription, so it lives as long as the peripheral's error stream;
        // GATT errors are only logged here.
        this.peripheral.getGattErrors$().subscribe( (payload) -> {
            Log.w(TAG, "An error occurred " + payload);
        });
    }

    @Override
    protected void _connect() throws Exception {

        this.events$.onNext(Event.fromType(EventType.BLUETOOTH_CONNECTING));
        // Only an InvalidGattStatusException triggers a reset, whose output continues the chain in
        // place of the failed connect; any other error passes through and blockingLast rethrows it
        // on this thread. Each doAfterTerminate runs after its upstream completes or fails, so a
        // stage event is emitted even when that stage ended in error.
        this.peripheral.connect()
            .onErrorResumeNext((e) -> {
                if (e instanceof InvalidGattStatusException) {
                    return peripheral.reset();
                } else {
                    return Observable.error(e);
                }
            })
            .doAfterTerminate(
                () -> this.events$.onNext(Event.fromType(EventType.BLUETOOTH_CONNECTED))
            ).concatMap(
                    notificationProgress -> this.peripheral.discoverGattServices()
            ).doAfterTerminate(
                    () -> this.events$.onNext(Event.fromType(EventType.BLUETOOTH_SERVICE_DISCOVERED))
            ).concatMap(
                    services -> this.peripheral.setupNotifications()
            ).doAfterTerminate(
                    () -> this.events$.onNext(Event.fromType(EventType.BLUETOOTH_COMMUNICATION_CHANEL_SETUP))
            ).blockingLast();

        // Reached only when the chain ends with at least one item, because blockingLast throws on
        // an error and on an empty completion; profile states outside the four cases leave the
        // status unchanged.
        this.connectionStateSubscription = this.peripheral.getConnectionState$()
        .subscribe((event) -> {
            switch (event.state) {
                case BluetoothProfile.STATE_CONNECTED:
                    this.setConnectionStatus(ConnectionState.CONNECTED);
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    this.setConnectionStatus(ConnectionState.DISCONNECTED);
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    this.setConnectionStatus(ConnectionState.CONNECTING);
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    this.setConnectionStatus(ConnectionState.DISCONNECTING);
                    break;
            }
        });
    }

    @Override
    protected void _disconnect() throws Exception {
        // Disposed before disconnecting, so the state changes produced by the disconnect no longer
        // reach setConnectionStatus.
        if (this.connectionStateSubscription != null) {
            this.connectionStateSubscription.dispose();
        }
        this.peripheral.disconnect().blockingLast();
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLE;
    }

    @Override
    public void write(byte[] data) throws Exception {
        // blockingLast subscribes and waits for the write to finish.
        this.getDataCharac().writeMessage(data).blockingLast();
    }

    @Override
    public byte[] read() throws Exception {
        // TODO implement
        throw new Error("Not implemented yet");
    }

    @Override
    public byte[] send(byte[] data) throws Exception {
        // Waits up to 15 000 ms (15 s) for another send to finish, then gives up with
        // TimeOutException.
        if (!this.sendLock.tryLock(15_000, TimeUnit.MILLISECONDS)) {
            throw new TimeOutException("Command timeout over " + this.getType());
        }
        // This check runs after the lock has been taken; the lock is released in finally.
        try {
        if(this.getConnectionStatus() != ConnectionState.CONNECTED) {
            throw new ProtocolNotConnectedException();
        }

        // The response is only requested once writeMessage emits. getDataCharac is looked up again
        // inside concatMap, so it can throw ProtocolNotConnectedException if the service
        // disappears between the two steps.
        return this.getDataCharac()
                .writeMessage(data)
                .concatMap((v) -> this.getDataCharac().getNextResponse())
                .blockingLast();
        } finally {
            this.sendLock.unlock();
        }
    }

    // Events

    @Override
    public Observable<Event<Object, EventType>> getEventStreams() {
        return this.events$;
    }

    /**
     * A null Lwm2mService means services have not been set up yet, which callers see as not
     * connected.
     */
    protected Lwm2mService.DataCharacteristic getDataCharac() throws ProtocolNotConnectedException {
        Lwm2mService lwm2mService = this.peripheral.getLwm2mService();
        if(lwm2mService == null) {
            throw new ProtocolNotConnectedException();
        }
        return lwm2mService.getDataCharacteristic();
    }
}
