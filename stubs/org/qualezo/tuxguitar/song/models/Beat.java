/*
 * Stand-in for TuxGuitar's beat: a start tick with two voices; the index is the position in the
 * source measure's note list that the beat was made from.
 */
package org.qualezo.tuxguitar.song.models;

public class Beat {

	public static final int MAX_VOICES = 2;

	private long start = Duration.QUARTER_TIME;
	private int index;
	private final Voice[] voices = new Voice[MAX_VOICES];

	public Beat() {
		for (int i = 0; i < this.voices.length; i++) {
			this.voices[i] = new Voice();
		}
	}

	public long getStart() {
		return this.start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Voice getVoice(int index) {
		return this.voices[index];
	}
}
