/*
 * Stand-in for the com.android.pc framework's event bus (com.android.pc.ioc.event.EventBus):
 * hands on to de.greenrobot.event.EventBus 2.4.0, which has the same onEvent / onEventMainThread
 * contract. Written from its callers in this code.
 */
package com.android.pc.ioc.event;

public class EventBus {

	private static EventBus defaultInstance;

	/** Exact event class matching (the app keeps look-alike event classes apart). */
	private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.builder()
			.eventInheritance(false).throwSubscriberException(true).build();

	public static synchronized EventBus getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new EventBus();
		}
		return defaultInstance;
	}

	/** A second register of the same subscriber (init() run again for a re-created view) is a no-op. */
	public synchronized void register(Object subscriber) {
		if (!bus.isRegistered(subscriber)) {
			bus.register(subscriber);
		}
	}

	/** Unregistering an object that is not registered does nothing. */
	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}
}
