/*
 * Immutable pair of an event identifier and an optional payload. The one-argument constructor and
 * fromType leave the payload null, and toString prints it as "null".
 */
package com.gartaria.android.device.api.rx;

public class Event<DataType, EventType> {

	public final EventType id;
	public final DataType payload;

	public Event(EventType id, DataType t) {
		this.id = id;
		payload = t;
	}

	public Event(EventType id) {
		this(id, null);
	}

	@Override
	public String toString() {
		return "Event{" +
				"id=" + id +
				", payload=" + payload +
				'}';
	}

	public static <DataType, EventType> Event<DataType, EventType> fromType(EventType type) {
		return new Event<>(type);
	}

}
