/*
 * Stand-in for TuxGuitar's song factory: makes the empty model objects the importer fills.
 */
package org.qualezo.tuxguitar.song.factory;

import org.qualezo.tuxguitar.song.models.Beat;
import org.qualezo.tuxguitar.song.models.Channel;
import org.qualezo.tuxguitar.song.models.ChannelParameter;
import org.qualezo.tuxguitar.song.models.Duration;
import org.qualezo.tuxguitar.song.models.GuitarString;
import org.qualezo.tuxguitar.song.models.MeasureHeader;
import org.qualezo.tuxguitar.song.models.Meter;
import org.qualezo.tuxguitar.song.models.NoteEffect;
import org.qualezo.tuxguitar.song.models.Song;
import org.qualezo.tuxguitar.song.models.TabNote;
import org.qualezo.tuxguitar.song.models.Track;
import org.qualezo.tuxguitar.song.models.TrackMeasure;
import org.qualezo.tuxguitar.song.models.effects.BendEffect;

public class SongFactory {

	public Song newSong() {
		return new Song();
	}

	public Channel newChannel() {
		return new Channel();
	}

	public ChannelParameter newChannelParameter() {
		return new ChannelParameter();
	}

	public Track newTrack() {
		return new Track();
	}

	public GuitarString newString() {
		return new GuitarString();
	}

	public MeasureHeader newHeader() {
		return new MeasureHeader();
	}

	public Meter newMeter() {
		return new Meter();
	}

	public TrackMeasure newMeasure(MeasureHeader header) {
		return new TrackMeasure(header);
	}

	public Beat newBeat() {
		return new Beat();
	}

	public TabNote newNote() {
		// Unlike TuxGuitar, whose new note comes with a note effect already attached, the note
		// made here has a null effect until setEffect is called, and its string is 0.
		return new TabNote();
	}

	public NoteEffect newEffect() {
		return new NoteEffect();
	}

	public BendEffect newBendEffect() {
		return new BendEffect();
	}

	public Duration newDuration() {
		return new Duration();
	}
}
