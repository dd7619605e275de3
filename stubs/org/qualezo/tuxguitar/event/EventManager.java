/*
 * Stand-in for TuxGuitar's event manager: one per context; hands each fired event to the listeners
 * added for its type, on the firing thread.
 */
package org.qualezo.tuxguitar.event;

import org.qualezo.tuxguitar.util.AppContext;
import org.qualezo.tuxguitar.util.singleton.SingletonFactory;
import org.qualezo.tuxguitar.util.singleton.SingletonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {

	private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

	public static EventManager getInstance(AppContext context) {
		return SingletonUtil.getInstance(context, EventManager.class.getName(), new SingletonFactory<EventManager>() {
			@Override
			public EventManager createInstance(AppContext context) {
				return new EventManager();
			}
		});
	}

	public synchronized void addListener(String eventType, EventListener listener) {
		List<EventListener> list = this.listeners.get(eventType);
		if (list == null) {
			list = new ArrayList<EventListener>();
			this.listeners.put(eventType, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public void fireEvent(Event event) {
		List<EventListener> list;
		synchronized (this) {
			List<EventListener> registered = this.listeners.get(event.getEventType());
			if (registered == null) {
				return;
			}
			list = new ArrayList<EventListener>(registered);
		}
		for (EventListener listener : list) {
			listener.processEvent(event);
		}
	}
}
