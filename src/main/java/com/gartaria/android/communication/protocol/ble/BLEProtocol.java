/*
 * Runs a request/response byte channel to one Bluetooth Low Energy device over a single GATT
 * characteristic. _connect opens the GATT link, retrying on status 133. The first read or write
 * then runs service discovery, picks the characteristic, enables notification or indication and
 * waits for the descriptor write to be confirmed. Android GATT callbacks run on another thread and
 * report through volatile fields (received data, chosen characteristic, descriptor flag, last
 * error), which the caller's thread polls in sleep loops. Writes on the standard buffer
 * characteristic are split into chunks, and incoming chunks are reassembled and checksum-checked
 * before read returns them.
 */
package com.gartaria.android.communication.protocol.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.ble.exception.CannotReadValueCharacteristicException;
import com.gartaria.android.communication.protocol.ble.exception.CannotSetCharacteristicNotification;
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteCharacteristicException;
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteDescriptorException;
import com.gartaria.android.communication.protocol.ble.exception.CharacteristicNotAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.InvalidGattStatusException;
import com.gartaria.android.communication.protocol.ble.exception.ServiceNotAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.UnexpectedDisconnectionException;
import com.gartaria.android.communication.protocol.ble.exception.WritePacketIsTooBigException;
import com.gartaria.android.core.buffer.ByteArrayHelper;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.exceptions.NotATapDeviceException;
import com.gartaria.android.device.api.protocol.BluetoothProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.AdapterNotAvailableException;
import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;
import com.gartaria.android.device.api.protocol.exception.TimeOutException;
import com.gartaria.android.device.api.protocol.listener.OnConnectionStepProgress;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Plugin to communicate with the device using Bluetooth protocol.
 *
 * <p> To connect to it, user need to provide remote bluetooth address. To find
 * this address, user need to scan nearby devices with {@link
 * BluetoothAdapter#startDiscovery()}.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEProtocol extends BluetoothProtocol {

  @NonNull private static final String TAG = "BLEProtocol";

  /**
   * Time delay to wait between write & read operation
   */
  public static final long RX_TX_DELAY_MILLISECONDS = 10;

  /**
   * Ten seconds. The constructor sets it as the default connection timeout, and waitForData always
   * uses it as the wait for a response.
   */
  private static final int TIMEOUT_COM = 10000; // ms
  /**
   * Limit for waiting until the link reports DISCONNECTED in closeAndDisconnect.
   */
  private static final int TIMEOUT_CONNECT_DISCONNECT = 8000;

  /**
   * The single remote device. Every connection state check queries its GATT state through
   * bluetoothManager.
   */
  @NonNull private final BluetoothDevice mDevice;
  @NonNull private final BluetoothManager bluetoothManager;

  /**
   * Gatt instances whose services have been discovered, until they are closed
   */
  @NonNull public final List<BluetoothGatt> bluetoothGattList;

  /**
   * Current GATT client. It is null before connectToGatt and after closeAndDisconnect, and other
   * methods treat null as never connected.
   */
  @Nullable private BluetoothGatt mBluetoothGatt;
  /**
   * Callback used by BluetoothGatt to notify incoming data
   */
  @Nullable
  private MyBluetoothGattCallback mBluetoothGattCallback;

  /**
   * Optional receiver of StepCode values. When null, progress is only logged.
   */
  @Nullable private OnConnectionStepProgress connectionEventListener;

  ///////////////////////////////////////////////////////////////////////////
  // STATE VARIABLES
  ///////////////////////////////////////////////////////////////////////////

  private int connectionPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
  /**
   * Chosen during service setup. True sends with acknowledged writes; false uses
   * write-without-response, and on the standard characteristic it also uses chunking driven by
   * write confirmations.
   */
  private boolean mUseIndication = false;

  /**
   * true once the notification/indication descriptor has been written successfully
   */
  private volatile boolean mOnDescriptorWriteSuccess = false;
  /**
   * Set only by onServicesDiscovered after the setup branch ran without error. discoverServices
   * and closeAndDisconnect clear it, so the next read or write repeats discovery.
   */
  @NonNull private AtomicBoolean isServiceDiscovered;
  /**
   * Last MTU reported by onMtuChanged on success. The chunk size check in _writeDataChunk compares
   * against DEFAULT_MTU_SIZE.
   */
  private int currentMTU = DEFAULT_MTU_SIZE;

  /**
   * Error raised on the callback thread. Waits built on waitUntilConditionOrInternalError stop as
   * soon as it is non-null and rethrow it on the caller's thread. It is cleared at the start of
   * _connect, between retries, and by _disconnect.
   */
  @Nullable private volatile Exception lastInternalBLEError;

  /**
   * One complete response, set by onCharacteristicChanged and consumed (copied, then cleared) by
   * waitForData. Non-null means a response is waiting to be read.
   */
  @Nullable private volatile byte[] mReceivedData;
  /**
   * Reassembles chunked responses. It is created on the first chunk and reset after each read and
   * on disconnect.
   */
  @Nullable private BLEPacketBuilder mPacketBuilder;

  /**
   * Largest single write accepted by _writeDataChunk. A longer chunk raises
   * WritePacketIsTooBigException.
   */
  private static final int DEFAULT_MTU_SIZE = 20;
  private static final int MAX_MTU_SIZE = 255;
  /**
   * Capacity given to each new BLEPacketBuilder.
   */
  private static final int RECEIVED_BUFFER_LENGTH = 255;

  ///////////////////////////////////////////////////////////////////////////
  // BLE options
  ///////////////////////////////////////////////////////////////////////////

  /**
   * BLE configuration
   */
  @NonNull public BLEConfig bleConfig = new BLEConfig();
  public static final long CONNECT_DELAY_MILLISECONDS = 100;

  ///////////////////////////////////////////////////////////////////////////
  // BLE characteristics and Services & Packet informations
  // Keep pointers on BLE characteristics objects while having
  // values changed by Android process
  ///////////////////////////////////////////////////////////////////////////

  @Nullable private BLEPacketSplitter mSendPacketChunks;

  /**
   * Characteristic used both for writes and for incoming notifications. It stays null until
   * setupLwm2mService resolves it, and its UUID decides whether chunking applies.
   */
  @Nullable private volatile BluetoothGattCharacteristic mSPPOverLECharacteristic;

  ///////////////////////////////////////////////////////////////////////////
  // SYNCHRONISATION
  ///////////////////////////////////////////////////////////////////////////
  private Lock readLock = new ReentrantLock();
  /**
   * Reads and writes hold different locks, so one read and one write can be in progress at once.
   * Each lock is tried for at most 15 seconds.
   */
  private Lock writeLock = new ReentrantLock();


  /**
   * The connection timeout in protocolConfiguration starts at TIMEOUT_COM. If the BluetoothManager
   * system service is missing, construction fails with IllegalStateException.
   */
  public BLEProtocol(@NonNull Context context, @NonNull BluetoothDevice device) {
    mContext = context;
    this.mDevice = device;
    this.bluetoothGattList = new LinkedList<>();
    protocolConfiguration.connectionTimeoutMillis = TIMEOUT_COM;
    this.isServiceDiscovered = new AtomicBoolean(false);
    BluetoothManager manager = (BluetoothManager) mContext.getSystemService(
        Context.BLUETOOTH_SERVICE);
    if (manager == null) {
      throw new IllegalStateException("Bluetooth manager is not available");
    }
    this.bluetoothManager = manager;
  }

  /**
   * Assigned in the constructor before the BluetoothManager lookup that needs it.
   */
  @NonNull private final Context mContext;

  /**
   * Resolves a hardware address string through the default adapter. Fails with
   * AdapterNotAvailableException when the phone has no Bluetooth adapter.
   */
  public static BLEProtocol fromAddress(@NonNull Context context, @NonNull String address)
      throws AdapterNotAvailableException {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter == null) {
      throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
    }
    BluetoothDevice device = adapter.getRemoteDevice(address);
    return new BLEProtocol(context, device);
  }

  /**
   * Requires a default adapter even though the device is already given, so it fails the same way
   * as fromAddress on hardware without Bluetooth.
   */
  public static BLEProtocol fromDevice(@NonNull Context context, BluetoothDevice device)
      throws AdapterNotAvailableException {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter == null) {
      throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
    }
    return new BLEProtocol(context, device);
  }

  private void cancelPendingOperations() {}

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  @Override
  public void _connect() throws Exception {
    try {
      int nbRetry = 0;
      lastInternalBLEError = null;
      boolean loop = true;
      long connectionWaitingTimeMillis = 0;


      // Each pass starts or reuses a GATT connection and polls for STATE_CONNECTED or a callback
      // error. Only GATT status 133 is retried: with maxConnectRetry = 2, nbRetry takes the values
      // 0, 1 and 2, giving at most three attempts before the third error is thrown.
      while (loop && nbRetry <= bleConfig.maxConnectRetry) {
        connectToGatt();
        connectionWaitingTimeMillis = waitForAndroidBleConnection(connectionWaitingTimeMillis,
            protocolConfiguration.connectionTimeoutMillis);

        loop = false;
        if (lastInternalBLEError instanceof InvalidGattStatusException) {
          InvalidGattStatusException gattError = (InvalidGattStatusException) lastInternalBLEError;
          // The last attempt's error is kept, so it is thrown below.
          if (gattError.getStatus() == 133 /* BluetoothGatt.GATT_ERROR, not in the public SDK */
              && nbRetry < bleConfig.maxConnectRetry) {
            Log.w(TAG, "Retry after GATT_ERROR", gattError);
            loop = true;
            nbRetry++;
            lastInternalBLEError = null;
          }
        }
      }

      // Any other callback error, or a 133 on the last attempt, closes the link and is thrown
      // here.
      disconnectIfErrorAndThrow();

      if (protocolConfiguration.connectionTimeoutMillis >= 0
          && connectionWaitingTimeMillis >= protocolConfiguration.connectionTimeoutMillis) {
        Log.d(TAG, "waitForCharacteristicRead() => Timeout exception");
        throw new TimeOutException("BLE connection Timeout");
      }

      Log.d(TAG, "Connection successful (nb retry=" + nbRetry + ")");
    } catch (Exception e) {
      // Any failure leaves the GATT closed and the session state reset before rethrowing.
      // mBluetoothGatt is then null, so the next _connect calls connectGatt afresh.
      closeAndDisconnect();
      throw e;
    }
  }

  /**
   * Waits first for the characteristic to be chosen, then for the descriptor write to be
   * confirmed, each up to the connection timeout. Either wait ends early with the callback's
   * error. The returned value is the time spent in the second wait only.
   */
  protected long prepareLwm2mService(long time) throws Exception  {
    time = waitForCharacteristicRead(time, protocolConfiguration.connectionTimeoutMillis);
    time = waitForDescriptorWrite(time, protocolConfiguration.connectionTimeoutMillis);
    return time;
  }

  /**
   * Turns an error recorded on the callback thread into an exception on the caller's thread, after
   * closing the link.
   */
  private void disconnectIfErrorAndThrow() throws Exception {
    if (lastInternalBLEError != null) {
      closeAndDisconnect();
      throw lastInternalBLEError;
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Android Reaction
  /////////////////////////////////////////////////////////////////////////// 

  private long waitForAndroidBleConnection(long waitedMillis, long timeout) throws Exception {
    Log.d(TAG, "waitForAndroidBleConnection STARTING");
    // Polls every 100 ms. It stops early on any callback error, which _connect then retries or
    // throws, or throws TimeOutException once the timeout is used up.
    waitUntilCondition(() -> lastInternalBLEError != null
        || getBluetoothConnectionState() == BluetoothProfile.STATE_CONNECTED, timeout, 100);
    Log.d(TAG, "waitForAndroidBleConnection DONE count = " + waitedMillis);
    // Returns the caller's value unchanged. A timeout shows up as the TimeOutException from
    // waitUntilCondition, not through this count.
    return waitedMillis;
  }

  /**
   * Polls every 10 ms until onDescriptorWrite reports success. A callback error such as
   * CannotWriteDescriptorException is rethrown.
   */
  private long waitForDescriptorWrite(long count, long timeout) throws Exception {
    Log.v(TAG, "waitForDescriptorWrite STARTING");
    count =
        waitUntilConditionOrInternalError(() -> mOnDescriptorWriteSuccess, timeout, 10);
    Log.v(TAG, "waitForDescriptorWrite DONE count = " + count);
    return count;
  }

  /**
   * Polls every 10 ms until setupLwm2mService has stored the characteristic. Being synchronized,
   * it holds this object's monitor while sleeping, so a closeAndDisconnect called from the GATT
   * callback blocks until this returns.
   */
  private synchronized long waitForCharacteristicRead(long count, long timeout) throws Exception {
    Log.v(TAG, "waitForCharacteristicRead STARTING");
    count =
        waitUntilConditionOrInternalError(() -> mSPPOverLECharacteristic != null, timeout, 10);
    Log.v(TAG, "waitForCharacteristicRead DONE count = " + count);
    return count;
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  @Override
  public void _disconnect() throws Exception {
    // The flag and the error are reset in finally, so the next _connect starts without a stale
    // descriptor success or error even if closing throws.
    try {
      cancelPendingOperations();
      closeAndDisconnect();
    } finally {
      mOnDescriptorWriteSuccess = false;
      lastInternalBLEError = null;
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  @Override
  public synchronized void write(byte[] data)
      throws Exception {
    // A null payload is ignored rather than sent.
    if (data == null) {
      Log.w(TAG, "Writing null data. Skip...");
      return;
    }
    // Payloads larger than Constants.MAX_BLE_FRAME_SIZE are rejected before any connection work.
    if (data.length > Constants.MAX_BLE_FRAME_SIZE) {
      throw new IllegalArgumentException(
          "Maximum frame size with ble is 245 bytes (found "
              + data.length
              + " bytes)");
    }

    // Discovery and service preparation happen here, on first use after connecting, not in
    // _connect.
    beforeReadWriteLwm2m();
    // If the lock cannot be taken within 15 seconds, nothing is sent and no exception is raised.
    if (writeLock.tryLock(15000, TimeUnit.MILLISECONDS)) {
      // An unread response from an earlier exchange is discarded, so the next read returns the
      // answer to this write.
      if (mReceivedData != null) {
        Log.w(TAG, "new write command but not all data have been received");
        mReceivedData = null;
        mPacketBuilder = null;
      }
      try {
        if (mUseIndication) {
          sendWithIndication(data);
        } else {
          sendWithNotification(data);
        }
      } finally {
        writeLock.unlock();

      }
    }
  }

  /**
   * Discovery is repeated only while isServiceDiscovered is false. The preparation waits and the
   * final check run on every call. A missing characteristic closes the link and throws
   * ProtocolNotConnectedException.
   */
  private void beforeReadWriteLwm2m() throws Exception {
    if (!isServiceDiscovered.get()) {
      discoverServices();
    }
    prepareLwm2mService(0);
    assertLwm2mServicePrepared();
  }

  /**
   * Reuses the existing GATT object when there is one: if already connected it returns at once, if
   * connecting it lets the caller keep waiting, if disconnecting it fails, and if disconnected it
   * asks the same object to reconnect. Otherwise it opens a new direct connection (autoConnect
   * false), forcing the LE transport on API 23 and above. A null result means the adapter could
   * not provide GATT.
   */
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  public void connectToGatt() throws AdapterNotAvailableException {
    // The callback object is created once and kept across reconnects.
    if (this.mBluetoothGattCallback == null) {
      this.mBluetoothGattCallback = new MyBluetoothGattCallback();
    }
    if (this.mBluetoothGatt != null) {
      Log.w(TAG, "connectToGatt() Reusing previous connection " + mBluetoothGatt);
      int state = getBluetoothConnectionState();
      switch (state) {
        case BluetoothProfile.STATE_CONNECTED:
          return;
        case BluetoothProfile.STATE_CONNECTING:
          break;
        case BluetoothProfile.STATE_DISCONNECTING:
          throw new IllegalStateException("Already disconnecting");
        case BluetoothProfile.STATE_DISCONNECTED:
          mBluetoothGatt.connect();
          break;
      }
    } else {
      notifyStepProgress(StepCode.CONNECT_TO_GATT);
      if (Build.VERSION.SDK_INT >= 23) {
        this.mBluetoothGatt =
            this.mDevice.connectGatt(this.mContext, false, this.mBluetoothGattCallback,
                BluetoothDevice.TRANSPORT_LE);
      } else {
        this.mBluetoothGatt =
            this.mDevice.connectGatt(this.mContext, false, this.mBluetoothGattCallback);
      }
    }

    if (this.mBluetoothGatt == null) {
      throw new AdapterNotAvailableException("Bluetooth gatt is not available");
    }
    Log.i(TAG, "connectToGatt() with " + mBluetoothGatt);
  }

  private void notifyStepProgress(int stepCode) {
    this.notifyStepProgress(stepCode, null);
  }

  /**
   * Listener calls run on whichever thread reports the step, including the GATT callback thread.
   */
  private void notifyStepProgress(int stepCode, Object data) {
    Log.i(TAG, "notifyStepProgress() code = " + stepCode + "; payload= " + data);
    if (this.connectionEventListener != null) {
      this.connectionEventListener.onStepProgress(stepCode, data);
    }
  }

  /**
   * Prepares the service the same way as write, then waits under readLock for one complete
   * response. If the lock is not obtained within 15 seconds, TimeOutException is raised.
   */
  @Override
  public byte[] read() throws Exception {
    beforeReadWriteLwm2m();

    if (readLock.tryLock(15000, TimeUnit.MILLISECONDS)) {
      byte[] data;
      try {
        data = waitForData();
      } finally {
        readLock.unlock();
      }
      Log.d(TAG, "Received: 0x" + Helper.ByteArrayToHexString(data));
      return data;
    } else {
      throw new TimeOutException("While waiting for BLE write");
    }
  }

  /**
   * Called before every send. Failing here clears the connection, so read and write then fail
   * until _connect runs again.
   */
  private synchronized void assertLwm2mServicePrepared() {

    if (mBluetoothGatt == null || mSPPOverLECharacteristic == null) {

      closeAndDisconnect();
      throw new ProtocolNotConnectedException();
    }
  }

  /**
   * Waits up to TIMEOUT_COM in 100 ms steps for a response. The finally block clears the slot and
   * resets the builder even on timeout or error, so each response is returned once and a partial
   * chunk sequence does not carry into the next read.
   */
  private byte[] waitForData() throws Exception {
    try {
      waitUntilConditionOrInternalError(() -> mReceivedData != null, TIMEOUT_COM,
          100);
      Log.d(TAG, "Read stream has " + mReceivedData.length + " bytes of data");
      return ByteArrayHelper.copy(mReceivedData);
    } finally {
      mReceivedData = null;
      if (mPacketBuilder != null) {
        mPacketBuilder.reset();
      }
    }
  }

  /**
   * Wraps waitUntilCondition so that a callback error ends the wait early. The error is rethrown
   * as it is; otherwise the elapsed time is returned.
   */
  private long waitUntilConditionOrInternalError(Callable<Boolean> condition,
                                                 long timeoutMillis, long stepMillis)
      throws Exception {
    long waitingTime =
        waitUntilCondition(() -> lastInternalBLEError != null || condition.call(), timeoutMillis,
            stepMillis);
    if (lastInternalBLEError != null) {
      throw lastInternalBLEError;
    }
    return waitingTime;
  }

  ///////////////////////////////////////////////////////////////////////////
  // BLE send data (write)
  ///////////////////////////////////////////////////////////////////////////


  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  public synchronized void sendWithIndication(byte[] data) throws
      CannotWriteCharacteristicException, WritePacketIsTooBigException {
    // Fails and disconnects if discovery did not yield a characteristic.
    assertLwm2mServicePrepared();
    // Indication mode uses acknowledged writes. On the chunked characteristic the whole payload
    // goes out as one write and must not exceed DEFAULT_MTU_SIZE; no splitter is used on this
    // path.
    mSPPOverLECharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    if (mustChunkPackets()) {
      this._writeDataChunk(data);
    } else {
      this._writeData(data);
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  public synchronized void sendWithNotification(@NonNull byte[] data)
      throws CannotWriteCharacteristicException, WritePacketIsTooBigException {
    assertLwm2mServicePrepared();

    // Only one chunked send can be in flight. mSendPacketChunks stays set until
    // onCharacteristicWrite confirms the last chunk or the link is closed.
    if (mustChunkPackets()) {
      if (mSendPacketChunks != null) {
        throw new IllegalStateException("There are already data being sent");
      }
      // The splitter adds a checksum and cuts the payload according to
      // bleConfig.maxPacketLengthWithoutOffset. Only the first piece is written now; the rest are
      // sent from onCharacteristicWrite.
      mSendPacketChunks = BLEPacketSplitter.wrapWithChecksum(data, bleConfig.maxPacketLengthWithoutOffset);
      sendNextPacketChunk();
    } else {
      // The fast characteristic takes the whole payload in one write-without-response.
      mSPPOverLECharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
      this._writeData(data);
    }

  }

  /**
   * True only for the standard SPP buffer characteristic; the fast characteristic carries whole
   * frames in both directions. Requires mSPPOverLECharacteristic to be set.
   */
  private boolean mustChunkPackets() {
    return mSPPOverLECharacteristic.getUuid()
        .compareTo(Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER)
        == 0;
  }


  /**
   * Reports the current packet number to the listener, then writes the splitter's next piece.
   */
  private void sendNextPacketChunk() throws WritePacketIsTooBigException, CannotWriteCharacteristicException {
    notifyStepProgress(StepCode.SEND_PACKET_CHUNK,
        mSendPacketChunks.getCurrentPacketNumber());
    mSPPOverLECharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    this._writeDataChunk(mSendPacketChunks.getNextPacket());
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  private synchronized void _writeDataChunk(byte[] data)
      throws CannotWriteCharacteristicException, WritePacketIsTooBigException {
    Log.d(TAG, "_writeDataChunk: packet = 0x" + Helper.ByteArrayToHexString(data) + " (size = "
        + data.length + ")");
    if (data.length > DEFAULT_MTU_SIZE) {
      throw new WritePacketIsTooBigException(data);
    }
    this._writeData(data);
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  private synchronized void _writeData(byte[] data) throws CannotWriteCharacteristicException {
    Log.d(TAG, "_writeData ... packet = 0x" + Helper.ByteArrayToHexString(data) + " (size = "
        + data.length + ")");
    // The value is staged on the shared characteristic object, then queued. A false return means
    // Android did not accept the request, and no retry is made.
    mSPPOverLECharacteristic.setValue(data);
    if (!mBluetoothGatt.writeCharacteristic(mSPPOverLECharacteristic)) {
      Log.w(TAG, "Cannot write on characteristic on first try. WRITE ENABLED: "
          + isWritableCharacteristic() + "/ Write type: " + mSPPOverLECharacteristic.getWriteType()
      );
      throw new CannotWriteCharacteristicException(mBluetoothGatt, mSPPOverLECharacteristic);
    }
    Log.d(TAG, "_writeData OK ! packet = 0x" + Helper.ByteArrayToHexString(data)
        + " (size = "
        + data.length + ")");
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  private synchronized boolean isWritableCharacteristic() {
    // WRITE_NO_RESPONSE (0x04) or WRITE (0x08) property
    return (mSPPOverLECharacteristic.getProperties() & 0xc) != 0;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Bluetooth driver handling : open/close/services
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public HostProtocol getType() {
    return HostProtocol.BLE;
  }

  /**
   * Runs on the caller's thread or on the GATT callback thread. It waits up to
   * TIMEOUT_CONNECT_DISCONNECT for DISCONNECTED but closes the GATT even if that wait fails. The
   * finally block resets the session fields and marks the protocol DISCONNECTED, even when there
   * was no GATT.
   */
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  private synchronized void closeAndDisconnect() {
    try {
      if (mBluetoothGatt != null) {
        mBluetoothGatt.disconnect();
        try {
          waitForConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        } catch (Exception e) {
          Log.e(TAG, "Cannot disconnect properly", e);
        }
        bluetoothGattList.remove(mBluetoothGatt);
        mBluetoothGatt.close();
      }
    } finally {
      mBluetoothGatt = null;
      mSPPOverLECharacteristic = null;
      mOnDescriptorWriteSuccess = false;
      mSendPacketChunks = null;
      mReceivedData = null;
      if(mPacketBuilder != null) mPacketBuilder.reset();
      isServiceDiscovered.set(false);
      this.setConnectionStatus(ConnectionState.DISCONNECTED);
    }
  }


  private long waitForConnectionState(final int expectedState) throws Exception {
    return waitUntilConditionOrInternalError(() -> getBluetoothConnectionState() == expectedState,
            TIMEOUT_CONNECT_DISCONNECT,
            100
        );
  }


  /**
   * Polls the condition, sleeping stepMillis between checks; a negative timeout waits forever.
   * Time is counted in whole steps, not measured. With a timeout of 10000 and a step of 100, the
   * 100th sleep brings the count to 10000, and TimeOutException is thrown without checking the
   * condition again. A timeout of 0 throws at once.
   */
  private int waitUntilCondition(Callable<Boolean> condition, long timeoutMillis, long stepMillis) throws Exception {
    int elapsedWaitingTime = 0;
    while (
        ((timeoutMillis < 0 || elapsedWaitingTime < timeoutMillis)
            && !condition.call())) {
      Thread.sleep(stepMillis);
      elapsedWaitingTime += stepMillis;
    }
    if (timeoutMillis >= 0 && elapsedWaitingTime >= timeoutMillis) {
      throw new TimeOutException("BLE timeout");
    }
    return elapsedWaitingTime;
  }


  ///////////////////////////////////////////////////////////////////////////
  // Bluetooth services & characteristics finding
  ///////////////////////////////////////////////////////////////////////////

  @NonNull
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  public BluetoothGattCharacteristic getCharacteristic(
      @NonNull BluetoothGatt bluetoothGatt,
      @NonNull UUID serviceUuid,
      @NonNull UUID characteristicUuid)
      throws ServiceNotAvailableException, CharacteristicNotAvailableException {
    // A missing service raises ServiceNotAvailableException. A missing characteristic in a service
    // that is present raises CharacteristicNotAvailableException.
    BluetoothGattService service = bluetoothGatt.getService(serviceUuid);

    if (service != null) {
      BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
      if (characteristic == null) {
        throw new CharacteristicNotAvailableException(serviceUuid, characteristicUuid);
      }
      return characteristic;
    } else {
      Log.e(TAG, "Bluetooth service " + serviceUuid + " is null");
      throw new ServiceNotAvailableException(serviceUuid);
    }
  }

  /**
   * True when either the standard or the fast SPP service is among the discovered services.
   * Requires a connected GATT.
   */
  public boolean hasGartariaBufferService() {
    assertBleConnected();
    return this.mBluetoothGatt.getService(Constants.SERVICE_SPP_OVER_LE) != null ||
        this.mBluetoothGatt.getService(Constants.SERVICE_SPP_OVER_LE_FAST) != null;

  }

  public void enableCharacteristicNotification(UUID serviceId, UUID charId,
                                               byte[] notificationType) throws Exception {
    this.setCharacteristicNotification(serviceId, charId, true, notificationType);
  }

  /**
   * Looks the characteristic up on mBluetoothGatt and enables delivery locally first. It then
   * writes the client characteristic configuration descriptor with the given value, or with the
   * disable value; completion arrives in onDescriptorWrite. If the write cannot be queued, the
   * device cache is refreshed before CannotWriteDescriptorException is thrown.
   */
  public void setCharacteristicNotification(UUID serviceId, UUID charId, boolean enable,
                                            byte[] type) throws Exception {
    Log.d(TAG,
        "setCharacteristicNotification... svcUuid = " + serviceId + ", charUuid = " + charId
            + ", enabled = " + enable + ", indication = "
            + Helper.ByteArrayToHexString(type));

    BluetoothGattCharacteristic characteristic =
        getCharacteristic(mBluetoothGatt, serviceId, charId);
    if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
      Log.e(TAG, "setCharacteristicNotification FAILED");
      throw new CannotSetCharacteristicNotification(characteristic);
    }
    BluetoothGattDescriptor descriptor =
        characteristic.getDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIGURATION_DESC_UUID);
    descriptor.setValue(
        enable ? type : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
    );

    if (!mBluetoothGatt.writeDescriptor(descriptor)) {
      BLEUtility.refreshDeviceCache(mBluetoothGatt);
      throw new CannotWriteDescriptorException(descriptor);
    }
    Log.i(TAG, "setCharacteristicNotification() SUCCESS");
  }

  /**
   * Clears the discovered flag, starts discovery and waits up to the connection timeout for
   * onServicesDiscovered to set it. A callback error does not end this wait early. Devices lacking
   * both SPP services are rejected with NotATapDeviceException.
   */
  public long discoverServices() throws Exception {
    assertBleConnected();
    this.isServiceDiscovered.set(false);
    Log.i(TAG, "Bluetooth is now connected to device. Start service discovery");
    mBluetoothGatt.discoverServices();
    long waitedMillis = waitForServiceDiscovery(0, protocolConfiguration.connectionTimeoutMillis);
    if (!this.hasGartariaBufferService()) {
      throw new NotATapDeviceException("BLE service for communication is missing");
    }
    return waitedMillis;
  }

  /**
   * Separates a GATT never created (IllegalStateException) from a GATT whose link is not in
   * STATE_CONNECTED (ProtocolNotConnectedException).
   */
  private void assertBleConnected() throws ProtocolNotConnectedException {
    if (mBluetoothGatt == null) {
      throw new IllegalStateException("Bluetooth gatt is not connected yet");
    } else if (getBluetoothConnectionState() != BluetoothProfile.STATE_CONNECTED) {
      throw new ProtocolNotConnectedException();
    }
  }

  private long waitForServiceDiscovery(long count, long timeout) throws Exception {
    count = count + waitUntilCondition(() -> isServiceDiscovered.get(), timeout, 100);
    return count;
  }

  @Override
  public BluetoothDevice getBluetoothDevice() {
    return this.mDevice;
  }

  /**
   * Asks the system BluetoothManager instead of tracking callback states, so it reflects the
   * current GATT link to mDevice.
   */
  private int getBluetoothConnectionState() {
    return bluetoothManager.getConnectionState(mDevice, BluetoothProfile.GATT);
  }

  /**
   * Default setup: the standard SPP service and its buffer characteristic, which is the chunked
   * path.
   */
  private void setupLwm2mService(BluetoothGatt bluetoothGatt, boolean enableIndication) throws Exception {
    this.setupLwm2mService(bluetoothGatt, enableIndication,
        Constants.SERVICE_SPP_OVER_LE, Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER);
  }

  /**
   * Storing the characteristic releases waitForCharacteristicRead. The descriptor write started
   * here later releases waitForDescriptorWrite through onDescriptorWrite.
   */
  private void setupLwm2mService(BluetoothGatt bluetoothGatt, boolean enableIndication,
                                 UUID serviceUuid, UUID charServiceUuid) throws Exception {
    this.mUseIndication = enableIndication;
    this.mSPPOverLECharacteristic =
        this.getCharacteristic(bluetoothGatt, serviceUuid, charServiceUuid);
    this.enableCharacteristicNotification(serviceUuid, charServiceUuid,
        enableIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
  }

  @Override
  public String toString() {
    return "BLEProtocol{" +
        getConnectionStatus().toString() +
        ", mDevice=" + mDevice +
        '}';
  }

  /**
   * Receives Android's GATT events on a thread other than the caller's. Failures are recorded in
   * lastInternalBLEError for the waiting thread to pick up.
   */
  private class MyBluetoothGattCallback extends BluetoothGattCallback {
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
      Log.i(TAG, "onConnectionStateChange(): status=" + status + ", newState: " + newState);
      // A non-success status is stored first. A disconnect with an error status therefore keeps
      // that InvalidGattStatusException, which _connect checks for code 133.
      checkGattStatusCode(bluetoothGatt, status);
      switch (newState) {
        case BluetoothProfile.STATE_DISCONNECTED:
          if (lastInternalBLEError == null) {
            // try to remember there was an error. User may request connection state.
            // If not connected, need error to know what user has done wrong
            lastInternalBLEError = new UnexpectedDisconnectionException();
          }
          // Closing here resets the session and sets mBluetoothGatt to null, so a retry in
          // _connect opens a fresh GATT.
          closeAndDisconnect();
          break;
        case BluetoothProfile.STATE_DISCONNECTING:
          BLEProtocol.this.setConnectionStatus(ConnectionState.DISCONNECTING);
          break;
        case BluetoothProfile.STATE_CONNECTING:
          notifyStepProgress(StepCode.CONNECTING_TO_GATT);
          break;
        case BluetoothProfile.STATE_CONNECTED:
          notifyStepProgress(StepCode.CONNECTED_TO_GATT);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Service discovery is started later, from discoverServices()
          }
          break;
        default:
          if (lastInternalBLEError == null) {
            lastInternalBLEError = new UnexpectedDisconnectionException();
          }
          closeAndDisconnect();
      }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      Log.i(TAG, "onServicesDiscovered received: '" + status + "' for gatt " + gatt);
      // On failure the error is stored and isServiceDiscovered stays false.
      if (!checkGattStatusCode(gatt, status)) return;


      try {
        notifyStepProgress(StepCode.SERVICE_DISCOVERED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Log.d(
              TAG, "Setting priority to '" + connectionPriority + "' for gatt: "
                  + gatt.toString()
          );
          // Requests whatever setConnectionPriority last set, high by default.
          gatt.requestConnectionPriority(connectionPriority);
        }
        // Characteristic choice: on API 21 and above the fast service wins, with notifications.
        // Otherwise, when bleConfig.checkServiceUpgrade is set and the upgrade service exists, the
        // app info characteristic is read and setup finishes in onCharacteristicRead. Failing
        // both, the standard service is used with notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            gatt.getService(Constants.SERVICE_SPP_OVER_LE_FAST) != null) {
          setupLwm2mService(gatt, false, Constants.SERVICE_SPP_OVER_LE_FAST,
              Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER_FAST);
        } else if (bleConfig.checkServiceUpgrade
            && gatt.getService(Constants.SERVICE_UPGRADE_UUID) != null) {
          BluetoothGattCharacteristic characteristicUpgradeAppInfo =
              getCharacteristic(gatt,
                  Constants.SERVICE_UPGRADE_UUID,
                  Constants.CHARACTERISTIC_UPGRADE_APP_INFO
              );
          if (!gatt.readCharacteristic(characteristicUpgradeAppInfo)) {
            throw new CannotReadValueCharacteristicException(gatt,
                characteristicUpgradeAppInfo
            );
          }
        } else {
          setupLwm2mService(gatt, false);
        }

        // Marked discovered even on the upgrade path, before the characteristic is chosen.
        // prepareLwm2mService covers that gap by waiting for the characteristic.
        bluetoothGattList.add(gatt);
        isServiceDiscovered.set(true);
      } catch (Exception e) {
        // Any setup failure reaches the caller through the guarded wait loops.
        lastInternalBLEError = e;
      }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic charact,
                                     int status) {
      Log.d(TAG,
          "onCharacteristicRead: status:" + status + ". characteristic: " + charact.getUuid()
              + ". Gatt: " + gatt
      );

      if (!checkGattStatusCode(gatt, status)) return;

      try {
        Log.d(TAG, "onCharacteristicRead: SUCCESS => " + charact);
        // Only the upgrade app info read matters; other successful reads are ignored.
        if (charact.getUuid().compareTo(Constants.CHARACTERISTIC_UPGRADE_APP_INFO) == 0) {
          notifyStepProgress(StepCode.READ_CHARACTERISTIC_UPGRADE_APP_INFO);
          byte data[] = charact.getValue();
          // Bytes 2 and 3 of the value are taken as the major and minor firmware version. A value
          // shorter than four bytes raises an exception, which is stored as the error.
          byte majVer = data[2];
          byte minVer = data[3];
          Log.d(TAG, "onCharacteristicRead: BLE firmware version v" + majVer + "." + minVer);
          // firmwares supporting notification use it instead of indication
          mUseIndication = !BLEUtility.firmwareHasNotification(majVer, minVer);
          setupLwm2mService(gatt, mUseIndication);
        }
      } catch (Exception e) {
        lastInternalBLEError = e;
      }
    }

    /**
     * Every callback uses this. A failed status on any of them, including RSSI, PHY or descriptor
     * reads, becomes lastInternalBLEError and makes the next guarded wait throw.
     */
    private boolean checkGattStatusCode(BluetoothGatt gatt, int status) {
      if (status != BluetoothGatt.GATT_SUCCESS) {
        Log.e(TAG, "onCharacteristicRead ERROR");
        lastInternalBLEError = new InvalidGattStatusException(gatt, status);
        return false;
      }
      return true;
    }


    @Override
    public synchronized void onCharacteristicChanged(BluetoothGatt gatt,
                                                     BluetoothGattCharacteristic charact) {
      try {
        byte[] data = charact.getValue();

        Log.d(TAG,
            "onCharacteristicChanged characteristic: " + charact.getUuid() + ". Gatt: " + gatt
                + ", data: " + ((data != null) ? Helper.ByteArrayToHexString(data) : "NULL")
        );

        // Notifications on other characteristics are only logged.
        if (charact.equals(mSPPOverLECharacteristic)) {
          if (data == null || data.length == 0) {
            Log.e(TAG,
                "Received null data on characteristic " + mSPPOverLECharacteristic.getUuid()
            );
            return;
          }

          Log.d(TAG, mSPPOverLECharacteristic.getUuid() + " received data: "
              + Helper.ByteArrayToHexString(data));
          // Fast characteristic: each notification is one complete response and replaces any
          // unread one.
          if (!mustChunkPackets()) {
            mReceivedData = data;
          } else {
            // Standard characteristic: chunks accumulate in the builder until it reports all of
            // them. The rebuilt frame then becomes the response.
            if (mPacketBuilder == null) {
              mPacketBuilder = new BLEPacketBuilder(RECEIVED_BUFFER_LENGTH);
            }
            mPacketBuilder.append(data);
            if (mPacketBuilder.hasAllChunks()) {
              data = mPacketBuilder.getData();
              if (!mPacketBuilder.isChecksumValid()) {
                Log.e(TAG, "Checksum is not valid (expected "
                    + mPacketBuilder.readChecksumInData() + " but found "
                    + mPacketBuilder.computeChecksum()
                    + "). Adding wrong checksum APDU error code."
                    + "Original frame: " + Helper.ByteArrayToHexString(data)
                );
                // The frame is still delivered, with its last two bytes overwritten by 0x66 0x02,
                // which the log names a wrong checksum APDU error code.
                data[data.length - 2] = 0x66;
                data[data.length - 1] = 0x02;
              }
              Log.i(TAG, "RECEIVED ALL CHUNKS: " + mPacketBuilder);
              mReceivedData = data;
            } else {
              Log.d(TAG, "RECEIVED NEW CHUNK! ");
            }
          }
        } else {
          Log.w(TAG, "Received data on characteristic, but not action defined");
        }
      } catch (Exception e) {
        Log.e(TAG, "Unexpected error:", e);
        lastInternalBLEError = e;
      }


    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic charact,
                                      int status) {
      Log.d(TAG,
          "onCharacteristicWrite() status: " + status + ". characteristic: " + charact
              + ". Gatt: " + gatt
      );
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onCharacteristicWrite error with code " + status);
      } else {
        Log.d(TAG, "onCharacteristicWrite: SUCCESS ");
        try {
          // Only the notification path on the chunked characteristic drives the chain: each
          // confirmed write sends the next chunk. Clearing mSendPacketChunks after the last chunk
          // allows the next chunked send.
          if (!mUseIndication && mustChunkPackets()) {
            synchronized (mSendPacketChunks) {
              if (mSendPacketChunks == null) {
                throw new IllegalStateException("mSendPacketChunks should not be null");
              }
              if (mSendPacketChunks.hasNextPacket()) {
                sendNextPacketChunk();
              } else {
                mSendPacketChunks = null;
              }
            }

          }
        } catch (Exception e) {
          lastInternalBLEError = e;
        }
      }
    }


    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                  int status) {
      Log.d(TAG,
          "onDescriptorWrite() status: " + status + ". Characteristic: "
              + descriptor.getCharacteristic().getUuid() + ", descriptor value: "
              + Helper.ByteArrayToHexString(descriptor.getValue()) + ". Gatt: " + gatt
      );

      // A failed descriptor write is stored, so waitForDescriptorWrite throws instead of timing
      // out.
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onDescriptorWrite FAILED: " + status);
        lastInternalBLEError = new CannotWriteDescriptorException(descriptor);
      } else {
        Log.d(TAG, "onDescriptorWrite: SUCCESS ");
        BLEProtocol.this.mOnDescriptorWriteSuccess = true;
      }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
      Log.d(TAG, "onMtuChanged() status: " + status + ". mtu: " + mtu + ". Gatt: " + gatt);

      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onMtuChanged FAILED: " + status);
      } else {
        // Recorded only on success.
        currentMTU = mtu;
      }
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
      Log.d(TAG, "onPhyUpdate");
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onPhyUpdate FAILED: " + status);
      }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
      Log.d(TAG, "onPhyRead");
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onPhyRead FAILED: " + status);
      }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor, int status) {
      Log.d(TAG, "onDescriptorRead");
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onDescriptorRead FAILED: " + status);
      }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
      Log.d(TAG, "onReliableWriteCompleted");
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onReliableWriteCompleted FAILED: " + status);
      }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
      Log.d(TAG, "onReadRemoteRssi");
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onReadRemoteRssi FAILED: " + status);
      }
    }

  }

  /**
   * Takes effect at the next onServicesDiscovered, where it is requested from Android on API 21
   * and above.
   */
  public void setConnectionPriority(int connectionPriority) {
    this.connectionPriority = connectionPriority;
  }

  public int getConnectionPriority() {
    return this.connectionPriority;
  }

  /**
   * Returns this so it can be chained after a factory method.
   */
  public BLEProtocol setConnectionEventListener(OnConnectionStepProgress eventListener) {
    this.connectionEventListener = eventListener;
    return this;
  }

  /**
   * Codes that notifyStepProgress passes to OnConnectionStepProgress. SEND_PACKET_CHUNK carries
   * the current packet number as its payload; the others carry null.
   */
  public interface StepCode {
    int CONNECT_TO_GATT = 1;
    int CONNECTING_TO_GATT = 2;
    int CONNECTED_TO_GATT = 3;
    int SERVICE_DISCOVERED = 4;
    int READ_CHARACTERISTIC_UPGRADE_APP_INFO = 5;
    int READ_CHARACTERISTIC_SPP_OVER_LE = 6;
    int SEND_PACKET_CHUNK = 7;
  }
}
