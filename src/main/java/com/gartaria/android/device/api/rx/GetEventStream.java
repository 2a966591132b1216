package com.gartaria.android.device.api.rx;

import io.reactivex.Observable;

/**
 * Something that reports its progress as a stream of events.
 */
public interface GetEventStream<DataType, EventType> {

    /**
     * Callers follow the operation's progress by subscribing to this stream.
     */
    Observable<Event<DataType, EventType>> getEventStreams();
}
