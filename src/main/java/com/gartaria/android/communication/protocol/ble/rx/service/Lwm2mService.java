/*
 * Wraps the SPP-over-LE GATT service and its single buffer characteristic, which exchanges request
 * and response messages with the device. Outgoing messages are split by BLEPacketSplitter with a
 * checksum and written chunk by chunk, while every incoming value is fed to a BLEPacketBuilder
 * until a whole message is assembled. A finished message goes to every subscriber of getResponses$
 * and to the reply subject created by the latest writeMessage, so writeMessage has to be called
 * before getNextResponse. cancelReadValue drops the pending reply and any partly built message.
 */
package com.gartaria.android.communication.protocol.ble.rx.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.OperationCanceledException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.ble.BLEConfig;
import com.gartaria.android.communication.protocol.ble.BLEPacketBuilder;
import com.gartaria.android.communication.protocol.ble.BLEPacketSplitter;
import com.gartaria.android.communication.protocol.ble.Constants;
import com.gartaria.android.communication.protocol.ble.exception.CharacteristicNotAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.ServiceNotAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.WritePacketIsTooBigException;
import com.gartaria.android.communication.protocol.ble.rx.Characteristic;
import com.gartaria.android.communication.protocol.ble.rx.Service;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Lwm2mService extends Service {
    private static final String TAG = "Lwm2mService";

    /**
     * Length handed to the BLEPacketBuilder that reassembles incoming chunks.
     */
    private static final int RECEIVED_BUFFER_LENGTH = 255;

    @NonNull
    private final DataCharacteristic dataCharacteristic;

    /**
     * Private so that instances come only from create, which checks the service and the
     * characteristic first.
     */
    private Lwm2mService(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattService service, @NonNull DataCharacteristic dataCharacteristic) {
        super(service, gatt);
        this.dataCharacteristic = dataCharacteristic;
    }

    public static Lwm2mService create(BluetoothGatt gatt) throws
            CharacteristicNotAvailableException, ServiceNotAvailableException {

        // A missing SPP-over-LE service is reported as such, before the characteristic lookup.
        BluetoothGattService lwm2m = gatt.getService(Constants.SERVICE_SPP_OVER_LE);
        if (lwm2m == null) {
            throw new ServiceNotAvailableException(Constants.SERVICE_SPP_OVER_LE);
        }
        return new Lwm2mService(gatt, lwm2m,
                DataCharacteristic.create(lwm2m, gatt));
    }


    @Nullable
    @Override
    public Characteristic getCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Only the buffer characteristic belongs to this service; any other characteristic gives
        // null.
        if (dataCharacteristic.getBluetoothGattCharacteristic().equals(characteristic)) {
            return dataCharacteristic;
        } else {
            return null;
        }
    }

    public void cancelPendingOperations() {
        Log.v(TAG, "cancelPendingOperations");
        dataCharacteristic.cancelPendingOperations();
    }


    /**
     * The "SPP over LE Buffer" characteristic is used by a Client to transmit BLE packets using SPP over BLE.
     */
    public static class DataCharacteristic extends Characteristic {

        private static final String TAG = "DataCharacteristic";
        /**
         * Emits every reassembled message, including ones that arrive while no writeMessage is
         * pending.
         */
        final PublishSubject<byte[]> responses$ = PublishSubject.create();
        /**
         * Reply for the latest writeMessage; it is a BehaviorSubject, so a subscriber that arrives
         * after the reply still receives it.
         */
        @Nullable
        private BehaviorSubject<byte[]> nextMessage$;

        @NonNull
        private BLEPacketBuilder mPacketBuilder = new BLEPacketBuilder(RECEIVED_BUFFER_LENGTH);

        /**
         * Non-null while a message is being written, and so doubles as the busy flag checked by
         * writeMessage.
         */
        @Nullable
        private BLEPacketSplitter mPacketSplitter;

        private static final byte[] RESET_FRAME = new byte[]{0x00};

        private DataCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic,
                                   BluetoothGatt gatt) {
            super(bluetoothGattCharacteristic, gatt);
            // Every incoming characteristic value feeds the packet builder for as long as this
            // object lives.
            this.values().subscribe(value -> {
                appendDataToPacketBuilder(value);
            });
        }

        public Observable<byte[]> writeResetFrame() {
            return this.writeValue(RESET_FRAME);
        }

        @NonNull
        public Observable<byte[]> writeMessage(byte[] data) {
            if (this.mPacketSplitter != null) {
                throw new IllegalStateException("There are already data being sent");
            }
            // The pending reply is created after the busy check, so a rejected call leaves the
            // subject an earlier caller waits on in place.
            this.nextMessage$ = BehaviorSubject.create();
            // Chunks are written without a GATT response, so the peripheral does not confirm each
            // write.
            this.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            this.mPacketSplitter = BLEPacketSplitter.wrapWithChecksum(data,
                    new BLEConfig().maxPacketLengthWithoutOffset);
            // concatMap subscribes to one chunk's write only after the previous one completes,
            // which keeps chunks in order; a chunk over MAX_BLE_WRITE_SIZE ends the stream with
            // WritePacketIsTooBigException, and later chunks are not written.
            return Observable.fromArray(this.mPacketSplitter.getChunks()).concatMap(chunk -> {
                if (chunk.length <= Constants.MAX_BLE_WRITE_SIZE) {
                    return writeValue(chunk);
                } else {
                    return Observable.error(new WritePacketIsTooBigException(chunk));
                }
            }).doOnTerminate(() -> {
                // The splitter is cleared once the last chunk is written or a chunk fails, which
                // releases the busy state for the next writeMessage.
                this.mPacketSplitter = null;
            });
        }

        public static DataCharacteristic create(BluetoothGattService bluetoothGattService,
                BluetoothGatt gatt)
                throws CharacteristicNotAvailableException {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER);
            if (bluetoothGattCharacteristic == null) {
                throw new CharacteristicNotAvailableException(bluetoothGattService.getUuid(), Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER);
            }
            return new DataCharacteristic(bluetoothGattCharacteristic, gatt);
        }

        public Observable<byte[]> getResponses$() {
            return responses$;
        }


        /**
         * Before any writeMessage, or after cancelNextResponse, this errors at once; after a reply
         * arrives it keeps returning that completed subject, which replays the reply, until the
         * next writeMessage replaces it.
         */
        public Observable<byte[]> getNextResponse() {
            Log.v(TAG, "getNextResponse");

            if (nextMessage$ == null) {
                return Observable.error(new IllegalStateException("Call write first"));
            } else {
                return nextMessage$;
            }
        }


        protected void appendDataToPacketBuilder(byte[] chunk) {
            mPacketBuilder.append(chunk);
            // Nothing is emitted until the builder reports the full message; partial chunks are
            // only logged.
            if (mPacketBuilder.hasAllChunks()) {
                byte[] data = mPacketBuilder.getData();
                // On a bad checksum the message is still delivered, but its last two bytes are
                // overwritten with a fixed code, so the message must be at least two bytes long.
                if (!mPacketBuilder.isChecksumValid()) {
                    Log.e(TAG, "Adding wrong checksum APDU error code");
                    data[data.length - 2] = 0x66;
                    data[data.length - 1] = 0x02;
                }
                Log.i(TAG, "RECEIVED ALL CHUNKS: " + mPacketBuilder);
                // The builder is reset before emitting, so a subscriber reacting to this message
                // starts the next one from an empty buffer.
                mPacketBuilder.reset();
                responses$.onNext(data);

                // A message that arrives with no pending writeMessage still reaches responses$ but
                // has no reply subject to complete.
                if (nextMessage$ != null) {
                    nextMessage$.onNext(data);
                    nextMessage$.onComplete();
                } else {
                    Log.w(TAG, new IllegalStateException("nextMessage$ should be set").toString());
                }
            } else {
                Log.d(TAG, "RECEIVED NEW CHUNK! ");
            }
        }

        @Override
        public void cancelReadValue() {
            // The pending reply is failed first and the builder emptied, so chunks already
            // received cannot join the start of the next message.
            cancelNextResponse();
            mPacketBuilder.reset();
            super.cancelReadValue();
        }

        protected void cancelNextResponse() {
            Log.d(TAG, "cancelNextResponse");

            if (nextMessage$ != null) {
                // Subscribers still waiting get OperationCanceledException, and later
                // getNextResponse calls error until the next write.
                if (!nextMessage$.hasComplete() && !nextMessage$.hasThrowable()) {
                    nextMessage$.onError(new OperationCanceledException());
                }
                nextMessage$ = null;
            }
        }
    }

    @NonNull
    public DataCharacteristic getDataCharacteristic() {
        return dataCharacteristic;
    }

}
