/*
 * Stand-in for TuxGuitar's measure: one track's beats in one measure header, with clef and key.
 */
package org.qualezo.tuxguitar.song.models;

import java.util.ArrayList;
import java.util.List;

public class TrackMeasure {

	private final MeasureHeader header;
	private Track track;
	private final List<Beat> beats = new ArrayList<Beat>();
	private int clef;
	private int keySignature;

	public TrackMeasure(MeasureHeader header) {
		this.header = header;
	}

	public MeasureHeader getHeader() {
		return this.header;
	}

	public int getNumber() {
		return this.header.getNumber();
	}

	public Track getTrack() {
		return this.track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public int countBeats() {
		return this.beats.size();
	}

	public Beat getBeat(int index) {
		return this.beats.get(index);
	}

	/**
	 * This only appends, while TuxGuitar's measure also links the added beat back to itself; a
	 * beat in this stub has no measure to hold.
	 */
	public void addBeat(Beat beat) {
		this.beats.add(beat);
	}

	public int getClef() {
		return this.clef;
	}

	public void setClef(int clef) {
		this.clef = clef;
	}

	public int getKeySignature() {
		return this.keySignature;
	}

	public void setKeySignature(int keySignature) {
		this.keySignature = keySignature;
	}
}
