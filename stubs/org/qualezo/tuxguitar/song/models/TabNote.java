/*
 * Stand-in for TuxGuitar's note: a fret value on a string, with effects and a tie flag.
 */
package org.qualezo.tuxguitar.song.models;

public class TabNote {

	private int value;
	private int string;
	private boolean tiedNote;
	private NoteEffect effect;

	public int getValue() {
		return this.value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getString() {
		return this.string;
	}

	public void setString(int string) {
		this.string = string;
	}

	public void setTiedNote(boolean tiedNote) {
		this.tiedNote = tiedNote;
	}

	public NoteEffect getEffect() {
		return this.effect;
	}

	public void setEffect(NoteEffect effect) {
		this.effect = effect;
	}
}
