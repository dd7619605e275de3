/*
 * Stand-in for TuxGuitar's note effect: bend, slide, hammer-on.
 */
package org.qualezo.tuxguitar.song.models;

import org.qualezo.tuxguitar.song.models.effects.BendEffect;

public class NoteEffect {

	private BendEffect bend;
	private boolean slide;
	private boolean hammer;

	/**
	 * Bend and hammer have no getters here, unlike TuxGuitar's.
	 */
	public void setBend(BendEffect bend) {
		this.bend = bend;
	}

	public boolean isSlide() {
		return this.slide;
	}

	public void setSlide(boolean slide) {
		this.slide = slide;
	}

	public void setHammer(boolean hammer) {
		this.hammer = hammer;
	}
}
