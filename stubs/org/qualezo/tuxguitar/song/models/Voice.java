/*
 * Stand-in for TuxGuitar's voice: the notes one voice sounds in a beat, and their duration. A voice
 * stays empty until the importer fills it.
 */
package org.qualezo.tuxguitar.song.models;

import java.util.ArrayList;
import java.util.List;

public class Voice {

	private final Duration duration = new Duration();
	private final List<TabNote> notes = new ArrayList<TabNote>();
	private boolean empty = true;

	public Duration getDuration() {
		return this.duration;
	}

	public boolean isEmpty() {
		return this.empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public void addNote(TabNote note) {
		this.notes.add(note);
		this.empty = false;
	}

	public List<TabNote> getNotes() {
		return this.notes;
	}
}
