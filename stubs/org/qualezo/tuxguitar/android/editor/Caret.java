/*
 * Stand-in for TuxGuitar's caret: the measure and beat of one track at a tick; the player moves it
 * while it plays.
 */
package org.qualezo.tuxguitar.android.editor;

import org.qualezo.tuxguitar.song.models.Beat;
import org.qualezo.tuxguitar.song.models.Song;
import org.qualezo.tuxguitar.song.models.Track;
import org.qualezo.tuxguitar.song.models.TrackMeasure;

public class Caret {

	private volatile Track track;
	private volatile TrackMeasure measure;
	private volatile Beat beat;

	public Track getTrack() {
		return this.track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public TrackMeasure getMeasure() {
		return this.measure;
	}

	public Beat getBeat() {
		return this.beat;
	}

	/** The caret's track, or the song's first track when none is set. */
	public Track findTrack(Song song) {
		if (this.track == null && song.countTracks() > 0) {
			return song.getTrack(0);
		}
		return this.track;
	}

	/** The track's measure that holds the tick, or null past the end. */
	public static TrackMeasure findMeasure(Track track, long tick) {
		for (int i = 0; i < track.countMeasures(); i++) {
			TrackMeasure measure = track.getMeasure(i);
			long start = measure.getHeader().getStart();
			if (tick >= start && tick < start + measure.getHeader().getLength()) {
				return measure;
			}
		}
		return null;
	}

	/** The beat that starts last at or before the tick. */
	public static Beat findBeat(TrackMeasure measure, long tick) {
		Beat found = null;
		for (int i = 0; i < measure.countBeats(); i++) {
			Beat beat = measure.getBeat(i);
			if (beat.getStart() <= tick && (found == null || beat.getStart() > found.getStart())) {
				found = beat;
			}
		}
		return found;
	}

	/** Moves to the tick; true when the beat changed. */
	public boolean moveTo(Song song, long tick) {
		Track current = findTrack(song);
		TrackMeasure newMeasure = current == null ? null : findMeasure(current, tick);
		Beat newBeat = newMeasure == null ? null : findBeat(newMeasure, tick);
		boolean changed = newBeat != this.beat;
		this.measure = newMeasure;
		this.beat = newBeat;
		return changed;
	}
}
