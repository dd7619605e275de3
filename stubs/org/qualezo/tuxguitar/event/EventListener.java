/*
 * Stand-in for TuxGuitar's event listener.
 */
package org.qualezo.tuxguitar.event;

public interface EventListener {

	void processEvent(Event event);
}
