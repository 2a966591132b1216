/*
 * Runs the same create-and-register flow as DeviceManager but reports progress as Event objects on
 * an RxJava Observable instead of a listener. Each public create wraps its work in
 * Observable.create, so nothing runs until subscription and each subscription runs it again;
 * success ends with onComplete and any throwable becomes onError. The factory path builds a
 * protocol, the protocol path connects and wraps it, and all paths meet in the private create that
 * reads device info and registers with the shared DeviceManager.
 */
package com.gartaria.android.device.device.impl.manager.rx;

import android.content.Context;

import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.api.rx.GetEventStream;
import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode;
import com.gartaria.android.device.device.impl.manager.DeviceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

public class RxDeviceManager implements IDeviceManager {

  /**
   * Used only by the ProtocolFactory path, to build the protocol.
   */
  private final Context context;

  public RxDeviceManager(Context context) {
    this.context = context;
  }

  @Override
  public void create(ComProtocol protocol, ObservableEmitter<Event<Object, Object>> emitter)
      throws Exception {
    Disposable progressDisposable = null;
    // Events a protocol publishes itself are forwarded only while connect runs; an error on that
    // stream fails the whole emitter.
    if (protocol instanceof GetEventStream) {
      progressDisposable =
          ((GetEventStream<Object, Object>) protocol)
              .getEventStreams()
              .subscribe(
                  (event) -> {
                    emitter.onNext(event);
                  },
                  emitter::onError);
    }
    // Disposed even if connect throws.
    try {
      protocol.connect();
    } finally {
      if (progressDisposable != null) {
        progressDisposable.dispose();
      }
    }
    // Sent after the forwarding subscription is disposed, so later events come only from this
    // class.
    emitter.onNext(Event.fromType(CreateDeviceProgressCode.CREATING_DEVICE));
    GartaRiaDevice d = GartaRiaDevice.fromProtocol(protocol);
    create(d, emitter);
  }

  @Override
  public Observable<Event<Object, Object>> create(ComProtocol protocol) {
    return Observable.create(
        (emitter) -> {
          try {
            create(protocol, emitter);
            emitter.onComplete();
          } catch (Throwable t) {
            emitter.onError(t);
          }
        });
  }

  private void create(GartaRiaDevice device, ObservableEmitter<Event<Object, Object>> emitter)
      throws Exception {
    // Sent unconditionally, even when the check below finds the device connected and skips
    // connect.
    emitter.onNext(Event.fromType(CreateDeviceProgressCode.CONNECTING_TO_DEVICE));
    if (!device.isConnected()) {
      device.connect();
    }
    emitter.onNext(new Event<>(CreateDeviceProgressCode.CONNECTED_TO_DEVICE, device));
    emitter.onNext(new Event<>(CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_START, device));
    // Four of the five reads that DeviceManager.readRequiredInfo sends go to setMeta here;
    // getConfigVersion does not. No tag is set, so registerDevice keeps any existing tag or falls
    // back to the serial number.
    Call<String> serialNumber = device.service.device.getSerialNumber();
    device.setMeta(serialNumber);
    device.setMeta(device.service.gartaria.getAppName());
    device.setMeta(device.service.gartaria.getAppPath());
    device.setMeta(device.service.device.getFirmwareVersion());
    emitter.onNext(new Event<>(CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_END, device));
    // Registers in the process-wide manager, replacing any other device with the same tag.
    DeviceManager.getDefaultInstance().registerDevice(device);
    emitter.onNext(new Event<>(CreateDeviceProgressCode.DEVICE_REGISTERED, device));
  }

  /**
   * Create device from an existing device
   *
   * @param device An iot device
   * @return An observable
   */
  @Override
  public Observable<Event<Object, Object>> create(GartaRiaDevice device) {
    // Nothing connects until subscription; a second subscription runs it again, and re-registering
    // the same instance is a no-op.
    return Observable.create(
        emitter -> {
          try {
            create(device, emitter);
            emitter.onComplete();
          } catch (Throwable t) {
            emitter.onError(t);
          }
        });
  }

  @Override
  public Observable<Event<Object, Object>> create(ProtocolFactory<?> protocolFactory) {
    return Observable.create(
        (emitter) -> {
          try {
            // The first event; the protocol is only built after subscription, using the stored
            // context.
            emitter.onNext(new Event<>(CreateDeviceProgressCode.CREATING_COM_PROTOCOL, null));
            ComProtocol protocol = protocolFactory.create(context);
            create(protocol, emitter);
            emitter.onComplete();
          } catch (Throwable t) {
            emitter.onError(t);
          }
        });
  }
}
