/*
 * Stand-in for TuxGuitar's event: a type name ("ui-redraw", "midi-player-notification") and named
 * attributes ("redrawMode", "notificationType").
 */
package org.qualezo.tuxguitar.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

	private final String eventType;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Event(String eventType) {
		this.eventType = eventType;
	}

	public String getEventType() {
		return this.eventType;
	}

	public Object getAttribute(String name) {
		return this.attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		this.attributes.put(name, value);
	}
}
