package com.github.garterix.vivace.metronome;

import org.qualezo.tuxguitar.d.a_2;
import org.qualezo.tuxguitar.d.d;

public class PlayerEventHandler implements d {
	private PlaybackController player;

	public PlayerEventHandler(PlaybackController player) {
		this.player = player;
	}

	public void onUiUpdate(a_2 e) {

		((Integer) e.a("updateMode")).intValue();
	}

	public void onUiRedraw(a_2 e) {

		// Only redraw mode 3 triggers a redraw; the rm != 1 test adds nothing.
		int rm = (Integer) e.a("redrawMode");
		if (rm != 1 && rm == 3) {
			player.onRedraw(e);
		}

	}

	@Override
	public void c(a_2 event) {

		// Dispatches on the event type; player notification 1 reports idle and 2 refreshes the
		// current mark, other types are ignored.
		if ("ui-redraw".equals(event.a())) {
			onUiRedraw(event);
		} else if ("ui-update".equals(event.a())) {
			onUiUpdate(event);
		} else if ("midi-player-notification".equals(event.a())) {
			int notificationType = (Integer) event
					.a("notificationType");
			if (notificationType == 1) {
				player.onIdle();
			} else if (notificationType == 2) {

				player.refreshCurrentMark();
			}
		}
	}
}
