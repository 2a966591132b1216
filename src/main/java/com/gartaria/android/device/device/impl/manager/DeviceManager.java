/*
 * Keeps a registry of devices keyed by a string tag, with one lazily created process-wide instance
 * and separate ones from newInstance. The create overloads chain from protocol to device: connect
 * if needed, read the required info, pick a tag, then registerDevice, reporting progress codes to
 * one optional listener. registerDevice and remove keep the map and the created and removed
 * listener lists in step, so a new device under a taken tag evicts the old one first. Access to
 * the map is guarded by synchronizing on the map itself.
 */
package com.gartaria.android.device.device.impl.manager;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.core.util.ListenerList;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.device.api.exception.UnknownDeviceException;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.util.CallableWithEmitter;
import com.gartaria.android.device.util.OAsync;

import io.reactivex.Emitter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DeviceManager {

  private static final String TAG = "DeviceManager";
  // Singleton
  @Nullable private static DeviceManager instance;

  @NonNull
  public static synchronized DeviceManager getDefaultInstance() {
    if (instance == null) {
      instance = new DeviceManager();
    }
    return instance;
  }

  @NonNull
  public static DeviceManager newInstance() {
    return new DeviceManager();
  }

  private DeviceManager() {}

  // ------------------------------------
  // Listener
  // ------------------------------------

  public interface OnDeviceRemovedListener {
    void onDeviceRemoved(@NonNull GartaRiaDevice device);
  }

  public interface OnDeviceCreatedListener {
    void onDeviceCreated(@NonNull GartaRiaDevice device);
  }

  public interface OnEvent {
    void onDeviceManagerEvent(CreateDeviceProgressCode progressCode);
  }

  /**
   * Both lists are created on first add, so null means no listener was ever added; every use
   * checks for null.
   */
  @Nullable private ListenerList<OnDeviceCreatedListener> onDeviceCreatedListeners;
  @Nullable private ListenerList<OnDeviceRemovedListener> onDeviceRemovedListeners;
  /**
   * Holds a single listener; setting a new one replaces the old.
   */
  @Nullable private OnEvent progressListener;

  /**
   * Add device created listener
   *
   * @param listener
   * @return {@link DeviceManager}
   */
  public DeviceManager addListener(@NonNull OnDeviceCreatedListener listener) {
    if (onDeviceCreatedListeners == null) {
      onDeviceCreatedListeners = new ListenerList<>();
    }
    onDeviceCreatedListeners.add(listener);
    return this;
  }

  /**
   * Add device removed listener
   *
   * @param listener
   */
  public void addListener(@NonNull OnDeviceRemovedListener listener) {
    if (onDeviceRemovedListeners == null) {
      onDeviceRemovedListeners = new ListenerList<>();
    }
    onDeviceRemovedListeners.add(listener);
  }

  public boolean removeListener(@NonNull OnDeviceCreatedListener listener) {
    // False both when no list exists yet and when the listener was not in it.
    return onDeviceCreatedListeners != null && onDeviceCreatedListeners.remove(listener);
  }

  public boolean removeListener(@NonNull OnDeviceRemovedListener listener) {
    return onDeviceRemovedListeners != null && onDeviceRemovedListeners.remove(listener);
  }

  @Nullable
  public OnEvent getProgressListener() {
    return progressListener;
  }

  public void setProgressListener(@Nullable OnEvent progressListener) {
    this.progressListener = progressListener;
  }

  //// Devices

  @NonNull private final HashMap<String, GartaRiaDevice> devices = new HashMap<>();

  @NonNull
  public GartaRiaDevice get(@NonNull String tag) throws UnknownDeviceException {
    // A missing tag throws instead of returning null; getIfExists gives the null form.
    synchronized (devices) {
      GartaRiaDevice device = devices.get(tag);
      if (device == null) {
        throw new UnknownDeviceException();
      }
      return device;
    }
  }

  /**
   * Sends the five reads through one device.commands call and returns the combined response;
   * static so ProtocolDeviceFactory can use it without a manager.
   */
  public static Response<List<Response<?>>> readRequiredInfo(GartaRiaDevice device)
      throws Exception {
    return device.commands(
        device.service.device.getSerialNumber(),
        device.service.gartaria.getAppName(),
        device.service.gartaria.getAppPath(),
        device.service.device.getFirmwareVersion(),
        device.service.gartaria.getConfigVersion());
  }

  @NonNull
  public GartaRiaDevice create(@NonNull GartaRiaDevice d, @Nullable String deviceTag) throws Exception {
    try {
      // Only the code reaches progressListener; the payload is used just in the log line.
      notifyCreateDeviceProgress(CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_START, null);
      readRequiredInfo(d);
      notifyCreateDeviceProgress(CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_END, d);
      // Example: a null tag with serial "X9" registers the device under "X9".
      if (deviceTag == null) deviceTag = d.getSerialNumber();
      d.setTag(deviceTag);
      registerDevice(d);
      notifyCreateDeviceProgress(CreateDeviceProgressCode.DEVICE_REGISTERED, d);
      return d;
    } catch (Exception e) {
      // Nothing is disconnected here, so the caller still owns a device that was already
      // connected.
      Log.e(TAG, "Cannot create client due to error " + e.getMessage(), e);
      throw e;
    }
  }

  @NonNull
  public GartaRiaDevice create(@NonNull GartaRiaDevice d) throws Exception {
    create(d, null);
    return d;
  }

  /**
   * Create Device based on a protocol This method will read serial number and will set the key
   * (tag) for the device based on this serial number
   */
  @NonNull
  public GartaRiaDevice create(@NonNull ComProtocol p, @Nullable String tag) throws Exception {
    // CONNECTING_TO_DEVICE is sent only when a connect is needed, but CONNECTED_TO_DEVICE is
    // always sent.
    GartaRiaDevice d = GartaRiaDevice.fromProtocol(p);
    if (!d.isConnected()) {
      notifyCreateDeviceProgress(CreateDeviceProgressCode.CONNECTING_TO_DEVICE, null);
      d.connect();
    }
    notifyCreateDeviceProgress(CreateDeviceProgressCode.CONNECTED_TO_DEVICE, null);
    return create(d, tag);
  }

  @NonNull
  public GartaRiaDevice create(@NonNull ComProtocol p) throws Exception {
    return create(p, null);
  }

  public void registerDevice(@NonNull GartaRiaDevice d) {
    synchronized (devices) {
      String deviceTag = d.getTag();
      // Covers callers that register without tagging, such as RxDeviceManager, whose create never
      // calls setTag.
      if (deviceTag == null) {
        d.setTag(d.getSerialNumber());
        deviceTag = d.getTag();
      }
      GartaRiaDevice deviceWithSameTag = getIfExists(deviceTag);
      // Registering the same instance again returns with no listener call; a different instance
      // under that tag is removed first, firing removed listeners, then replaced.
      if (deviceWithSameTag != null) {
        if (d == deviceWithSameTag) {
          // do nothing
          return;
        }
        remove(deviceWithSameTag);
      }
      devices.put(d.getTag(), d);
      // Created listeners run inside the synchronized block, before the lock on the map is
      // released.
      if (onDeviceCreatedListeners != null)
        onDeviceCreatedListeners.notifyListeners((i) -> i.onDeviceCreated(d));
    }
  }

  @NonNull
  public HashMap<String, GartaRiaDevice> getDevices() {
    // Hands out the live map, not a copy, so iterating callers need the same lock on it that this
    // class takes.
    return devices;
  }

  @Nullable
  public GartaRiaDevice getFirstConnectedDevice() {
    synchronized (devices) {
      // HashMap order is unspecified, so with several connected devices the one returned is not
      // predictable.
      for (Map.Entry<String, GartaRiaDevice> deviceEntry : devices.entrySet()) {
        if (deviceEntry.getValue().isConnected()) {
          return deviceEntry.getValue();
        }
      }
    }
    return null;
  }

  public void remove(final GartaRiaDevice gartaRiaDevice) {
    Log.i(TAG, "Removing device " + gartaRiaDevice + " from manager");
    if (gartaRiaDevice.isConnected()) {
      // Disconnect is handed to OAsync.runAsyncCall rather than called inline; the map entry is
      // dropped below either way.
      OAsync.runAsyncCall(
          new CallableWithEmitter<Object>() {
            @Nullable
            @Override
            public Object call(@NotNull Emitter<Object> emitter) throws Throwable {
              gartaRiaDevice.disconnect();
              return null;
            }
          });
    }
    synchronized (devices) {
      // Removes by the device's current tag; if the tag changed since registering, nothing is
      // removed and no listener fires.
      GartaRiaDevice d = devices.remove(gartaRiaDevice.getTag());
      if (d != null && onDeviceRemovedListeners != null) {
        onDeviceRemovedListeners.notifyListeners((i) -> i.onDeviceRemoved(d));
      }
    }
  }

  public void clear() {
    // Unlike remove, this disconnects synchronously and fires no removed listeners.
    synchronized (devices) {
      // A failed disconnect is logged and the loop goes on, so every entry is still cleared.
      for (GartaRiaDevice d : devices.values()) {
        if (d.isConnected()) {
          try {
            d.disconnect();
          } catch (Exception e) {
            Log.e(TAG, "Cannot disconnect device: " + d, e);
          }
        }
      }
      devices.clear();
    }
  }

  // --- Helpers ---

  public boolean hasDevice(String name) {
    // Checks the tag key directly, without the exception path of get.
    return devices.containsKey(name);
  }

  /**
   * Get device by tag
   *
   * @param tag Device tag
   * @return {@link GartaRiaDevice}
   */
  @NonNull
  public GartaRiaDevice getSafely(String tag) {
    try {
      return get(tag);
    } catch (UnknownDeviceException e) {
      // Turns the checked exception into an unchecked one, e.g. a missing "A1" gives "Device A1
      // does not exist".
      throw new IllegalArgumentException("Device " + tag + " does not exist");
    }
  }

  /**
   * Get device if it has been registered Otherwise, null is returned
   */
  @Nullable
  public GartaRiaDevice getIfExists(String tag) {
    try {
      return get(tag);
    } catch (UnknownDeviceException e) {
      return null;
    }
  }

  private void notifyCreateDeviceProgress(CreateDeviceProgressCode code, Object payload) {
    Log.d(TAG, "Notify progress with code " + code + ". Payload: " + payload);
    if (progressListener != null) progressListener.onDeviceManagerEvent(code);
  }
}
