/*
 * Routes player events by type to the PlaybackController: redraw events can reach onRedraw, and
 * player notifications trigger onIdle or refreshCurrentMark; other event types are ignored.
 */
package com.github.garterix.vivace.metronome;

import org.qualezo.tuxguitar.event.Event;
import org.qualezo.tuxguitar.event.EventListener;

public class PlayerEventHandler implements EventListener {
	private PlaybackController player;

	public PlayerEventHandler(PlaybackController player) {
		this.player = player;
	}

	public void onUiUpdate(Event e) {

		((Integer) e.getAttribute("updateMode")).intValue();
	}

	public void onUiRedraw(Event e) {

		int rm = (Integer) e.getAttribute("redrawMode");
		// Only redraw mode 3 reaches the controller.
		if (rm != 1 && rm == 3) {
			player.onRedraw(e);
		}

	}

	@Override
	public void processEvent(Event event) {

		if ("ui-redraw".equals(event.getEventType())) {
			onUiRedraw(event);
		} else if ("ui-update".equals(event.getEventType())) {
			onUiUpdate(event);
		} else if ("midi-player-notification".equals(event.getEventType())) {
			int notificationType = (Integer) event
					.getAttribute("notificationType");
			// Type 1 leads to onIdle and 2 to refreshCurrentMark, and other types are ignored; the
			// casts expect Integer attributes.
			if (notificationType == 1) {
				player.onIdle();
			} else if (notificationType == 2) {

				player.refreshCurrentMark();
			}
		}
	}
}
