/*
 * Builds a device from a protocol factory in one blocking call: create the protocol, connect, wrap
 * it, discover BLE services where that applies, read the required info, tag the device and
 * register it with the shared DeviceManager. Each step is bracketed by progress events pushed onto
 * a BehaviorSubject. On a failure after the protocol exists, an error event is emitted, the
 * protocol is disconnected if it is connected, and the original throwable is rethrown.
 */
package com.gartaria.android.device.device.impl.factory;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.communication.protocol.ble.BLEProtocol;
import com.gartaria.android.device.api.client.response.Response;
import com.gartaria.android.device.api.device.factory.DeviceFactory;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.api.rx.GetEventStream;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode;
import com.gartaria.android.device.device.impl.manager.DeviceManager;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

/**
 * Turns a ProtocolFactory into a connected, registered GartaRiaDevice and reports each step of that
 * work as an event on its own stream.
 */
public class ProtocolDeviceFactory implements DeviceFactory, GetEventStream<Object, Object> {

  private static final String TAG = "ProtocolDeviceFactory";

  /**
   * Not final and package-private; asked for a new protocol on every create call.
   */
  @NonNull ProtocolFactory<?> protocolFactory;

  /**
   * When null, create falls back to the device's serial number as its registry key.
   */
  @Nullable private String deviceTag;

  //// Events
  private final BehaviorSubject<Event<Object, Object>> eventStream$;

  public ProtocolDeviceFactory(@NonNull ProtocolFactory<?> protocolFactory) {
    this.protocolFactory = protocolFactory;
    // A BehaviorSubject hands a new subscriber only the latest event, not the whole history.
    eventStream$ = BehaviorSubject.create();
  }

  /**
   * The serial number given here becomes the tag, overriding what is read from the device.
   */
  public ProtocolDeviceFactory(
      @NonNull ProtocolFactory<?> protocolFactory, String deviceSerialNumber) {
    this(protocolFactory);
    this.deviceTag = deviceSerialNumber;
  }

  @NonNull
  @Override
  public GartaRiaDevice create(@NonNull Context context) throws Exception {
    // Sent before protocolFactory.create runs, so there is no device to attach yet.
    eventStream$.onNext(Event.fromType(CreateDeviceProgressCode.CONNECTING_TO_DEVICE));
    ComProtocol protocol = protocolFactory.create(context);
    // A failure inside protocolFactory.create is thrown before this try, so it gets no
    // ERROR_OCCURRED event.
    try {
      protocol.connect();
      GartaRiaDevice device = GartaRiaDevice.fromProtocol(protocol);
      eventStream$.onNext(new Event<>(CreateDeviceProgressCode.CONNECTED_TO_DEVICE, device));
      // Service discovery runs only on API level 18 and up, and only for BLE protocols; others go
      // straight to reading info.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        if (protocol instanceof BLEProtocol) {
          eventStream$.onNext(new Event<>(CreateDeviceProgressCode.DISCOVERING_SERVICES, device));
          ((BLEProtocol) protocol).discoverServices();
          eventStream$.onNext(new Event<>(CreateDeviceProgressCode.SERVICES_DISCOVERED, device));
        }
      }
      eventStream$.onNext(new Event<>(CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_START, device));
      Response<List<Response<?>>> response = DeviceManager.readRequiredInfo(device);
      List<Response<?>> responses = response.body();
      Log.i(TAG, "Device responses: " + response);
      eventStream$.onNext(new Event<>(CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_END, device));

      // Example: built with "A1" the tag is "A1"; without one, device.getSerialNumber() is used.
      if (deviceTag != null) {
        device.setTag(deviceTag);
      } else {
        device.setTag(device.getSerialNumber());
      }
      // registerDevice replaces any different device already under this tag and fires the created
      // listeners.
      DeviceManager.getDefaultInstance().registerDevice(device);
      eventStream$.onNext(new Event<>(CreateDeviceProgressCode.DEVICE_REGISTERED, device));
      return device;
    } catch (Throwable t) {
      eventStream$.onNext(new Event<>(CreateDeviceProgressCode.ERROR_OCCURRED, t));
      // A failed connect leaves nothing to close; DEVICE_DISCONNECTING is sent only after
      // disconnect returns.
      if(protocol.isConnected()) {
        protocol.disconnect();
        eventStream$.onNext(new Event<>(CreateDeviceProgressCode.DEVICE_DISCONNECTING));
      }
      // Subscribers already saw the throwable in ERROR_OCCURRED; the caller gets the same one.
      throw t;
    }
  }

  @Override
  public Observable<Event<Object, Object>> getEventStreams() {
    return eventStream$;
  }
}
