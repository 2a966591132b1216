/*
 * Creates a device from a protocol, an existing device or a protocol factory, and reports each
 * creation step as an Event. The Observable overloads return the stream, while the emitter
 * overload pushes events into a stream the caller already owns.
 */
package com.gartaria.android.device.device.impl.manager.rx;

import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Creates devices and reports each creation step as an event.
 */
public interface IDeviceManager {

  void create(ComProtocol protocol, ObservableEmitter<Event<Object, Object>> emitter) throws Exception;

  Observable<Event<Object, Object>> create(ComProtocol protocol);

  Observable<Event<Object, Object>> create(GartaRiaDevice device);

  Observable<Event<Object, Object>> create(ProtocolFactory<?> protocolFactory);
}
