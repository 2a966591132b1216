/*
 * Wraps one Bluetooth LE device as RxJava Observables for connecting, discovering services,
 * enabling data notification and disconnecting. A single callback object receives the platform
 * GATT events and exposes them as streams; connect and disconnect wait on its connection-state
 * stream, and discovery results reach callers through a BehaviorSubject that the callback fills.
 * The GATT handle, the two service wrappers and the pending discovery subject are shared mutable
 * state: close clears the handle and services, and a disconnection fails pending work. ready
 * chains connect, setupServices and setupNotifications, the order the data path needs.
 */
package com.gartaria.android.communication.protocol.ble.rx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.OperationCanceledException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.ble.exception.CannotDiscoverServicesException;
import com.gartaria.android.communication.protocol.ble.exception.CannotReadDescriptorCharacteristicException;
import com.gartaria.android.communication.protocol.ble.exception.GattAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.InvalidGattStatusException;
import com.gartaria.android.communication.protocol.ble.exception.ManagerNotAvailableException;
import com.gartaria.android.communication.protocol.ble.rx.service.Lwm2mService;
import com.gartaria.android.communication.protocol.ble.rx.service.UpgradeService;
import com.gartaria.android.device.api.protocol.exception.AdapterNotAvailableException;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

@TargetApi(18)
public class BLEPeripheral {
    private static final String TAG = "BLEPeripheral";

    @NonNull
    private final BluetoothAdapter mBluetoothAdapter;
    @NonNull
    private final BluetoothDevice mDevice;
    /**
     * Built once in the constructor and passed to every connectGatt call, so the event streams
     * exposed at the end of the class always come from this one object.
     */
    @NonNull
    private DispatchGattCallback mBluetoothGattCallback;
    /**
     * Null before the first connect and after close; getGattServices, discoverGattServices and
     * setupServices read it directly, so connect must have run first.
     */
    @Nullable
    private BluetoothGatt mBluetoothGatt;
    @NonNull
    private final Context mContext;

    @Nullable
    private BehaviorSubject<List<BluetoothGattService>> discoverService$; // emits the services once discovery completes

    // Data characteristic part
    @Nullable
    private Lwm2mService lwm2mService;
    /**
     * Created in setupServices together with lwm2mService and cleared with it in close; unlike
     * lwm2mService it may stay null after setup, and its users check for that.
     */
    @Nullable
    private UpgradeService upgradeService;
    private int connectionPriority; // default : HIGH
    @NonNull
    private final BluetoothManager bluetoothManager;

    /**
     * Both the default adapter and the system BluetoothManager must exist; if either is missing
     * the factory throws before any instance is made.
     */
    public static BLEPeripheral create(@NonNull  Context context, @NonNull BluetoothDevice device) throws AdapterNotAvailableException, ManagerNotAvailableException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new AdapterNotAvailableException();
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            throw new ManagerNotAvailableException("Bluetooth is not available. Make sure bluetooth is enabled");
        }

        return new BLEPeripheral(context, device, adapter, bluetoothManager);
    }
    /**
     * Factory creating a peripheral from a MAC address
     */
    public static BLEPeripheral fromAddress(@NonNull Context context, @NonNull String macAddr) throws AdapterNotAvailableException, ManagerNotAvailableException {
        // getRemoteDevice gives a device object for any well-formed address, even one never seen
        // in a scan; a malformed address makes it throw IllegalArgumentException.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new AdapterNotAvailableException();
        }
        BluetoothDevice device = adapter.getRemoteDevice(macAddr);
        return create(context, device);
    }

    /**
     * Connection priority starts at HIGH and is only applied after a service discovery, on API 21
     * and above.
     */
    protected BLEPeripheral(@NonNull final  Context context, @NonNull final BluetoothDevice device, @NonNull final BluetoothAdapter adapter, BluetoothManager bluetoothManager) {
        this.connectionPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
        this.mContext = context;
        this.mDevice = device;
        this.mBluetoothAdapter = adapter;
        this.bluetoothManager = bluetoothManager;

        mBluetoothGattCallback = new BluetoothCallback();
    }

    public int getConnectionPriority() {
        return connectionPriority;
    }

    /**
     * Set connection priority. Valid values are:
     * - {@link BluetoothGatt#CONNECTION_PRIORITY_HIGH}
     * - {@link BluetoothGatt#CONNECTION_PRIORITY_BALANCED}
     * - {@link BluetoothGatt#CONNECTION_PRIORITY_LOW_POWER}
     */
    public void setConnectionPriority(int connectionPriority) {
        // Only stored here; the new value takes effect at the next services-discovered callback.
        this.connectionPriority = connectionPriority;
    }

    /**
     * Runs strictly in order: disconnect's event stream first, then close to release the handle,
     * then connect, which finds no handle and opens a fresh one through connectGatt.
     */
    public Observable<Integer> reset() {
        return disconnect().concatMap(r -> close())
                .concatMap(r -> connect());
    }
    /***** CONNECT / DISCONNECT ****/
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public Observable<Integer> connect() {
        Log.d(TAG, "connect start");

        // Errors are returned as failed Observables rather than thrown, so subscribers receive
        // them through onError.
        if (!mBluetoothAdapter.isEnabled()) {
            return Observable.error(new IllegalStateException("Bluetooth must be enabled"));
        }

        // With an existing handle the system connection state decides: connected finishes at once,
        // connecting or disconnecting is refused, and disconnected reuses the handle through
        // gatt.connect().
        if(mBluetoothGatt != null){
           switch (getConnectionState()) {
               case BluetoothProfile.STATE_CONNECTING:
                   return Observable.error(new IllegalStateException("Already connecting"));
               case BluetoothProfile.STATE_CONNECTED:
                   return Observable.just(BluetoothProfile.STATE_CONNECTED);
               case BluetoothProfile.STATE_DISCONNECTED:
                   mBluetoothGatt.connect();
                   break;
               case BluetoothProfile.STATE_DISCONNECTING:
                   return Observable.error(new IllegalStateException("Already disconnecting"));
            }
        } else {
            // On API 23 and above the LE transport is requested explicitly; autoConnect is false
            // in both branches, so a direct connection is attempted.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                mBluetoothGatt = mDevice.connectGatt(mContext, false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothGatt = mDevice.connectGatt(mContext, false, mBluetoothGattCallback);
            }
        }
        // Reached after both branches, so it covers a handle that connectGatt failed to provide.
        if (mBluetoothGatt == null) {
            return Observable.error(new GattAvailableException("Bluetooth gatt is not available"));
        }

        // Rechecked after the calls above so that a link already up returns at once instead of
        // waiting for a state event.
        if (getConnectionState() ==  BluetoothProfile.STATE_CONNECTED) {
            return Observable.just(BluetoothProfile.STATE_CONNECTED);
        }

        Log.i(TAG, "connectToGatt() with " + mBluetoothGatt + " current connection state = " + getConnectionState());
        // A state event with a non-success status becomes InvalidGattStatusException and ends the
        // stream; otherwise the state is emitted, e.g. a successful DISCONNECTED is passed on and
        // waiting continues, while CONNECTED is passed on and then takeUntil completes the stream.
        return mBluetoothGattCallback.getConnectionState$().map(event -> {
                    if (event.status != BluetoothGatt.GATT_SUCCESS) {
                        throw new InvalidGattStatusException(mBluetoothGatt, event.status);
                    }
                    return event.state;
                }
        ).takeUntil((Integer status) -> {
            if (status == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "connectToGatt NOW CONNECTED");
                return true;
            }
            return false;
        });
    }

    /*****
     * Setup
     ****/
    public Observable<Object> ready() {
        // Each step starts only after the previous one emits: services need a connected GATT, and
        // notification setup needs the data characteristic those services provide.
        return connect()
                .concatMap((r) -> setupServices())
                .concatMap((r) -> setupNotifications());
    }

    public Observable<Object> setupServices() {
        Log.d(TAG, "setupServices");
        // A set lwm2mService marks setup as done; the cached pair is then emitted as a two-element
        // array, whereas the other branch emits the Lwm2mService itself.
        if(lwm2mService != null) {

            return Observable.just(new Object[]{lwm2mService, upgradeService});
        } else {
            // Both wrappers are built from the GATT only after discovery has emitted its service
            // list.
            return discoverGattServices().map(r -> {
                lwm2mService = Lwm2mService.create(mBluetoothGatt);
                upgradeService = UpgradeService.create(mBluetoothGatt);
                return lwm2mService;
            });
        }
    }


    /**
     * Needs a GATT handle; the platform list stays empty until a discovery has completed on it.
     */
    public List<BluetoothGattService> getGattServices() {
        return mBluetoothGatt.getServices();
    }

    /**
     * Discover gatt services
     * @return Observable.just(mBluetoothGatt.getServices()) if gatt.getServices are known or observable when discovered.

     */
    protected Observable<List<BluetoothGattService>> discoverGattServices() {
        // If we have services stop right away
        if (mBluetoothGatt.getServices().size() > 0) {
            // A non-empty list means discovery already ran on this handle, so no new request is
            // sent.
            return Observable.just(mBluetoothGatt.getServices());
        }
        // If a discovery is already pending, reuse it; a finished or failed one is started again
        if (this.discoverService$ == null || this.discoverService$.hasComplete()
                || this.discoverService$.hasThrowable()) {
            // The subject exists before the request is sent, so the callback has a target;
            // BehaviorSubject also replays the result to subscribers that arrive after it was
            // delivered.
            this.discoverService$ = BehaviorSubject.create();
        } else {
            // Concurrent callers share this pending subject and the single discovery request
            // behind it.
            return this.discoverService$;
        }

        Log.d(TAG, "discoverGattServices start");
        // discoverServices is called only after connect emits; a false return means the request
        // was never started, and it is turned into an error rather than waiting on a subject that
        // would never be filled.
        return connect()
                .concatMap((r) -> {
                    // Discover services now
                    if (!mBluetoothGatt.discoverServices()) {
                        return Observable.error(new CannotDiscoverServicesException());
                    }
                    return discoverService$;
                });
    }


    /**
     * Picks notification or indication for the LWM2M data characteristic. The upgrade service's
     * app info characteristic says which one the firmware uses; with no upgrade service, or when
     * that descriptor read fails with CannotReadDescriptorCharacteristicException, notification is
     * chosen, and any other error ends the stream.
     */
    public Observable<BluetoothGattDescriptor> setupNotifications() {

        Log.d(TAG, "setupNotifications start");
        return setupServices()
                .concatMap((r) -> upgradeService == null ? Observable.just(true) :
                        upgradeService.appInfoCharacteristic.firmwareHasNotification()
                .onErrorResumeNext(error -> {
                    if (error instanceof CannotReadDescriptorCharacteristicException) {
                        Log.w(TAG, error.getMessage() + "... Using default notification");
                        return Observable.just(true);
                    } else {
                        return Observable.error(error);
                    }
                }))
                .concatMap((useNotification) -> {
                    Log.i(TAG, "Using notification: " + useNotification);
                    if (lwm2mService == null) {
                        throw new InternalError("lwm2mService is null");
                    }
                    Lwm2mService.DataCharacteristic characteristic = lwm2mService.getDataCharacteristic();
                    // true enables notification and false enables indication, each returning that
                    // characteristic's own Observable.
                    if (useNotification) {
                        return characteristic.enableNotification();
                    } else {
                        return characteristic.enableIndication();
                    }
                });
    }

    /**
     * Disconnect
     * @return result
     */
    public Observable<DispatchGattCallback.ConnectionStateChangeEvent> disconnect() {
        Log.d(TAG, "disconnect start");
        // Already down or never connected completes at once with a success DISCONNECTED event, so
        // chains such as reset can carry on.
        if (mBluetoothGatt == null || getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
            Log.d(TAG, "Peripheral already disconnected...");
            return Observable.just(new DispatchGattCallback.ConnectionStateChangeEvent(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        }

        // Pending discovery and service operations are failed before the link drops, so their
        // subscribers get an error instead of waiting for replies.
        cancelPendingOperations();

        Log.i(TAG, "disconnect() Disconnecting from bluetooth gatt " + mBluetoothGatt);
        // In the DISCONNECTING state no new request is sent; the method only waits for the
        // DISCONNECTED event.
        if (getConnectionState() == BluetoothProfile.STATE_CONNECTING || getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            mBluetoothGatt.disconnect();
        }
        // Every state event is passed on until DISCONNECTED, which is emitted and then completes
        // the stream; unlike connect, a failure status does not turn into an error.
        return mBluetoothGattCallback.getConnectionState$()
                .takeUntil((DispatchGattCallback.ConnectionStateChangeEvent event) -> event.state == BluetoothProfile.STATE_DISCONNECTED);
    }


    /**
     * Cancels a pending service discovery and the pending operations of the registered services.
     */
    private void cancelPendingOperations() {
        Log.i(TAG, "cancelPendingOperations");
        // Only a discovery still pending is failed with OperationCanceledException; a subject that
        // already completed or failed is left alone.
        if (this.discoverService$ != null && !this.discoverService$.hasComplete()
                && !this.discoverService$.hasThrowable()) {
            this.discoverService$.onError(new OperationCanceledException());
        }
        if (this.lwm2mService != null) {
            this.lwm2mService.cancelPendingOperations();
        }
        if (this.upgradeService != null) {
            this.upgradeService.cancelPendingOperations();
        }
    }

    public Observable<Boolean> close() {
        // Without a handle there is nothing to release, so it succeeds at once.
        if (mBluetoothGatt == null) {
            return Observable.just(true);
        }
        // Runs only on subscription, so nothing is cleared unless the result is subscribed; the
        // services are dropped with the handle so the next setupServices rebuilds them from a new
        // GATT.
        return Observable.fromCallable(() -> {
            this.lwm2mService = null;
            this.upgradeService = null;
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            return true;
        });
    }

    /**
     * Callback
     */
    private class BluetoothCallback extends DispatchGattCallback {

        /**
         * super runs first, so the state event reaches the streams before pending operations are
         * cancelled.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // A link that goes down unasked also ends the operations waiting for a reply.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                cancelPendingOperations();
            }
        }

        /**
         * Settles the pending discovery: a failure status fails the subject with
         * InvalidGattStatusException, while success emits the current service list and completes
         * it, releasing every subscriber of discoverGattServices.
         */
        @Override
        @SuppressLint("CheckResult")
        protected void onServicesDiscovered(int status) {
            Log.d(TAG, "BluetoothCallback onServicesDiscovered");
            // Callback on services discoverd
            if (discoverService$ != null) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    discoverService$.onError(new InvalidGattStatusException(mBluetoothGatt, status));
                } else {
                    discoverService$.onNext(mBluetoothGatt.getServices());
                    discoverService$.onComplete();
                }
            } else {
                Log.w(TAG, "onServicesDiscovered No callback");
            }
            // requestConnectionPriority exists from API 21; it is sent whether discovery succeeded
            // or failed, using the stored priority.
            if (Build.VERSION.SDK_INT >= 21) {
                Log.d(TAG, "Setting priority to high for gatt: " + mBluetoothGatt.toString());
                mBluetoothGatt.requestConnectionPriority(connectionPriority);
            }
        }

        /**
         * Any throwable from the lookup is logged and becomes null, so an unknown characteristic
         * never throws out of the platform callback.
         */
        @Override
        protected Characteristic getRegisteredCharacteristic(BluetoothGattCharacteristic characteristic) {
            try {
                return BLEPeripheral.this.getRegisteredCharacteristic(characteristic);
            } catch (Throwable e){
                Log.e(TAG, e.getMessage(), e);
                return null;
            }
        }

    }

    @Nullable
    private Characteristic getRegisteredCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Looks in the LWM2M service first, then the upgrade service, which a Tap may lack. The
        // LWM2M service must already be set up; if not, a NullPointerException is caught by the
        // caller.
        Characteristic result = lwm2mService.getCharacteristic(characteristic);
        // Stops at the first match; with no upgrade service, a miss in the LWM2M service returns
        // null.
        if (result != null || upgradeService == null) {
            return result;
        }
        result = upgradeService.getCharacteristic(characteristic);
        return result;
    }




    /*****
     * GETTERS AND SETTER
     ****/

    @NonNull
    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    /**
     * Returns the current handle, which is null before connect and after close.
     */
    @NonNull
    public BluetoothGatt getGatt() {
        return mBluetoothGatt;
    }

    /**
     * Asks the system BluetoothManager on every call, so it reports the platform's GATT profile
     * state for this device rather than a cached value.
     */
    public int getConnectionState() {
        return bluetoothManager.getConnectionState(mDevice, BluetoothProfile.GATT);
    }

    @Nullable
    public UpgradeService getUpgradeService() {
        return upgradeService;
    }

    @Nullable
    public Lwm2mService getLwm2mService() {
        return lwm2mService;
    }

    /**
     * Read by BLEErrorResolver, together with the device, GATT and context, to toggle the adapter.
     */
    public BluetoothAdapter getBluetoothAdatper() {
        return mBluetoothAdapter;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Based on the same system query as getConnectionState, so it can change between two calls.
     */
    public boolean isConnected () {
        return getConnectionState() == BluetoothProfile.STATE_CONNECTED;
    }
    /*****
     * WRAPPERS
     ****/

    @NonNull
    public Observable<DispatchGattCallback.EventPayload> getGattEvents$() { return mBluetoothGattCallback.getEvents(); }
    /**
     * Both wrappers hand out the callback's own streams; as the callback is created once, every
     * call returns streams from the same object.
     */
    @NonNull
    public Observable<DispatchGattCallback.EventPayload> getGattErrors$() { return mBluetoothGattCallback.getErrors$(); }
    @NonNull
    public Observable<DispatchGattCallback.ConnectionStateChangeEvent> getConnectionState$() { return mBluetoothGattCallback.getConnectionState$(); }
}
