/*
 * Converts a parsed MusicXML score tree into a song model. open parses the stream and stores the
 * factory. importSong then fills the header text, builds one measure header per measure of the
 * first part, adds one channel and track per score part, and finally gives each track its strings
 * and measures, turning each note into a beat, voice, string and fret with a duration and effects.
 * Track numbers equal part indexes, which is how a track's part and instruments are found again,
 * and the shared measure headers get their start ticks only in that last step.
 */
package org.qualezo.tuxguitar.musicxml;

import com.github.garterix.vivace.musicxml.canvas.MusicXmlParser;
import com.github.garterix.vivace.musicxml.model.MidiSettings;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.Pitch;
import com.github.garterix.vivace.musicxml.model.ScoreInstrument;
import com.github.garterix.vivace.musicxml.model.PartInfo;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.StringTuning;
import com.github.garterix.vivace.musicxml.model.TimeSignature;
import com.github.garterix.vivace.musicxml.model.Measure;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.qualezo.tuxguitar.io.base.FileFormat;
import org.qualezo.tuxguitar.io.base.SongImporter;
import org.qualezo.tuxguitar.gtp.GtpSettings;
import org.qualezo.tuxguitar.song.factory.SongFactory;
import org.qualezo.tuxguitar.song.managers.SongManager;
import org.qualezo.tuxguitar.song.models.Beat;
import org.qualezo.tuxguitar.song.models.Channel;
import org.qualezo.tuxguitar.song.models.ChannelParameter;
import org.qualezo.tuxguitar.song.models.Duration;
import org.qualezo.tuxguitar.song.models.GuitarString;
import org.qualezo.tuxguitar.song.models.MeasureHeader;
import org.qualezo.tuxguitar.song.models.Meter;
import org.qualezo.tuxguitar.song.models.Song;
import org.qualezo.tuxguitar.song.models.TabNote;
import org.qualezo.tuxguitar.song.models.Track;
import org.qualezo.tuxguitar.song.models.TrackMeasure;
import org.qualezo.tuxguitar.song.models.Voice;
import org.qualezo.tuxguitar.song.models.effects.BendEffect;

/**
 * The main importer for the music xml format.
 *
 */
public class MusicXmlImporter implements SongImporter {

	private static final String[] EMPTY_STRINGS = new String[] { "", "", "", "", "", "", "" };
	private static final int[] SEMITONE_STEP_FLAT = new int[] { 0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6 };
	private static final int[] SEMITONE_STEP_SHARP = new int[] { 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6 };
	private static final boolean[] SEMITONE_IS_SHARP = new boolean[] { false, true, false, true, false, false, true, false, true, false, true, false, };
	/**
	 * The first four names map to duration values 1, 2, 4 and 8 in importNotes.
	 */
	private static final String[] NOTE_TYPE_NAMES = new String[] { "whole", "half", "quarter", "eighth", "", "", "" };
	private static final int[] EMPTY_INTS = new int[] { };
	/**
	 * Stays null when no score was parsed, and importSong then returns an empty song.
	 */
	private ScoreRoot score;
	private SongFactory songFactory;
	/**
	 * Set only by the settings constructor, so only instances built that way can parse a stream in
	 * open.
	 */
	private MusicXmlParser parser;

	/**
	 * The score is already parsed here, so importSong can be called without open.
	 */
	public MusicXmlImporter(ScoreRoot score, SongFactory songFactory) {
		this.score = score;
		this.songFactory = songFactory;
	}
	
	/**
	 * Neither argument is kept; only the parser is created, and open must follow to supply the
	 * factory and score.
	 */
	public MusicXmlImporter(GtpSettings settings, String[] supportedVersions) {
		parser = new MusicXmlParser();
	}
	
	/**
	 * MIDI numbering with C4 = 60: octave 4, C gives (4+1)*12 = 60; A4 gives 69; E2 gives 3*12+4 =
	 * 40. An unrecognised step adds nothing, so it counts as C.
	 */
	private int toMidiPitch (int octave, int alter, String step) {
		int pitch = (octave + 1) * 12 + alter;
		switch(step) {
			case "C": 
				break;
			case "D": 
				pitch += 2;
				break;
			case "E": 
				pitch += 4;
				break;
			case "F": 
				pitch += 5;
				break;
			case "G": 
				pitch += 7;
				break;
			case "A": 
				pitch += 9;
				break;
			case "B": 
				pitch += 11; 
				break;
		}
		return pitch;
	}
	
	/**
	 * Returns the unpitched MIDI number of the instrument whose part id equals id within part
	 * partIndex, or 0 if none matches; importNotes uses it as the fret of a percussion note.
	 */
	private int findIntValue(String id, int partIndex) {
		int intValue = 0;
		for (MidiSettings inst  : score.getPartList().getScoreParts().get(partIndex).getMidiInstruments()) {
			if (id.equals(inst.getPartId())) {
				intValue = inst.getMidiUnpitched();
				break;
			}
		}
		return intValue;
	}
	
	private StringTuning findStringTuning(int index, Part part) {
		StringTuning tuning = null;
		for (StringTuning curr : part.getMeasures().get(0).getAttributes().getStaffDetails().getStaffTunings()) {
			if (part.getMeasures().get(0).getAttributes().getStaffDetails().getStaffTunings().size() + 1 - index == curr.getLine()) {
				tuning = curr;
				break;
			}
		}
		return tuning;
	}
	
	/**
	 * Linear search on an exact start tick, so chord members and notes of another voice at the
	 * same tick share one beat; otherwise a new beat is appended.
	 */
	private Beat findOrCreateBeat(TrackMeasure trackMeasure, long startTick) {
		Beat beat = null;
		for (int i = 0, length = trackMeasure.countBeats(); i < length; i++) {
			beat = trackMeasure.getBeat(i);
			if (beat.getStart() == startTick) {
				return beat;
			}
		}
		beat = songFactory.newBeat();
		beat.setStart(startTick);
		trackMeasure.addBeat(beat);
		return beat;
	}
	
	/**
	 * Afterwards the MIDI instrument list is never null: one default entry at volume 80 per score
	 * instrument, or a single default when none is named.
	 */
	private void ensureStaffDetails(PartInfo partInfo) {
		if (partInfo.getMidiInstruments() == null && partInfo.getScoreInstruments() != null) {
			partInfo.setMidiInstruments(new ArrayList<MidiSettings>());
			for (ScoreInstrument inst : partInfo.getScoreInstruments()) {
				MidiSettings mis = new MidiSettings();
				mis.setVolume(80);
				partInfo.getMidiInstruments().add(mis);
			}
		} else if (partInfo.getMidiInstruments() == null) {
			// A part that names no instrument plays as one with default settings.
			MidiSettings mis = new MidiSettings();
			mis.setVolume(80);
			partInfo.setMidiInstruments(new ArrayList<MidiSettings>(Collections.singletonList(mis)));
		}
	}

	/**
	 * Copies the first score instrument's program as it is, while importChannels lowers an
	 * explicit MIDI program by one.
	 */
	private void applyProgram(PartInfo partInfo, Channel channel) {
		if (partInfo.getScoreInstruments() != null) {
			channel.setProgram((short) partInfo.getScoreInstruments().get(0).getMidiProgram());
		}
	}
	
	/**
	 * Walks the notes in document order and keeps one tick cursor per voice. A note followed by a
	 * chord member leaves the cursor in place, so the chord shares one beat; the cursor advances
	 * after the chord's last note.
	 */
	private void importNotes(TrackMeasure trackMeasure, Measure measure, 
			TimeSignature timeSignature, int divisions, int clef, 
			int keySignature, int transposeStrings) {
		
		trackMeasure.setClef(clef);
		trackMeasure.setKeySignature(keySignature);
		// Both cursors start at the measure header's start, which importTrackMeasures sets before
		// this call.
		long[] voicePositions = new long[2];
		long voicePosition = 0;
		for (int i = 0; i < voicePositions.length; i++) {
			voicePositions[i] = trackMeasure.getHeader().getStart();
			if (measure.isImplicit()) {
				// A pickup measure starts its voices later by its ratio in quarter notes; a ratio
				// of 0.5 starts them half a quarter after the header start.
				voicePositions[i] += (long)(measure.getPickupRatio() * Duration.QUARTER_TIME);
			}
		}
		// String used by the previous note of the current chord; back to 0 when a chord ends so
		// the next chord starts on string 1.
		int previousString = 0;
		int percussionCount = 0;
		for (int i = 0; i < measure.getNotes().size(); i++) {
			Note note = measure.getNotes().get(i);
			int voice = note.getVoice();
			// MusicXML voices count from 1: voice 1 becomes 0, 2 and above become 1, and 0 or
			// negative becomes 0.
			if (voice > 0) {
				voice--;
				if (voice > 1) {
					// only two voices are supported
					voice = 1;
				}
			} else if (voice < 0) {
				voice = 0;
			}
			voicePosition = voicePositions[voice];
			Beat beat = findOrCreateBeat(trackMeasure, voicePosition);
			note.setTickPosition(beat.getStart());
			beat.setIndex(i);
			Voice voiceDef = beat.getVoice(voice);
			
			// Index of the next note; whether it is a chord member decides whether strings reset
			// and the cursor advances.
			int j = i + 1;
			
			if (note.getRest() != null) {
				// A rest adds no note but marks the voice non-empty, so it still fills its
				// duration.
				voiceDef.setEmpty(false);
			} else {
				int string =  0, fret = 0;
				if (note.getUnpitched() != null) {
					if (note.getPitch() == null && note.getUnpitched() != null) {
						// Gives an unpitched note a pitch from its display step and octave, so the
						// pitch-based fret calculation below can use it.
						note.setPitch(new Pitch());
						note.getPitch().setStep(note.getUnpitched().getStep());
						note.getPitch().setOctave(note.getUnpitched().getOctave());
					}
					
					percussionCount++;
					if ("".equals(note.getUnpitched().getOctave())) {
						string = 1;
					} else if ("".equals(note.getUnpitched().getOctave())) {
						string = 6;
					} else if ("".equals(note.getUnpitched().getOctave())) {
						string = 4;
					} else {
						string = percussionCount;
					}
					
					// Without an instrument reference, the note is placed like a pitched one: next
					// string in the chord, fret = pitch minus the open string.
					if (note.getInstrument() == null && note.getUnpitched() != null) {
						string = previousString + 1;
						GuitarString tuningString = trackMeasure.getTrack().getString(string);
						int stringPitch = toMidiPitch(note.getPitch().getOctave(), note.getPitch().getAlter(), note.getPitch().getStep()) - tuningString.getValue();
						fret = stringPitch;
						if (j < measure.getNotes().size() && !measure.getNotes().get(j).isChord()) {
							previousString = 0;
						} else {
							previousString = string;
						}
					} else {
						// With an instrument, the fret is that instrument's unpitched MIDI number,
						// looked up in the part whose index equals the track number.
						fret = findIntValue(note.getInstrument().getId(), trackMeasure.getTrack().getNumber());
					}
					
					if (j < measure.getNotes().size() && !measure.getNotes().get(j).isChord()) {
						percussionCount = 0;
					}
				} else if (note.getNotations() != null
						&& note.getNotations().getTechnical() != null) {
					// Explicit tab notation is used as written.
					string = note.getNotations().getTechnical().getString();
					fret = note.getNotations().getTechnical().getFret();
				} else if (note.getPitch() != null) {
					// Chord members take strings 1, 2, 3 … in order, each fret being the MIDI
					// pitch minus the open string: E4, B3, G3 on standard tuning give strings 1 to
					// 3, all at fret 0.
					string = previousString + 1;
					
					GuitarString tuningString = trackMeasure.getTrack().getString(string);
					
					int stringPitch = toMidiPitch(note.getPitch().getOctave(), note.getPitch().getAlter(), note.getPitch().getStep()) - tuningString.getValue();
					fret = stringPitch;
					if (j < measure.getNotes().size() && !measure.getNotes().get(j).isChord()) {
						previousString = 0;
					} else {
						previousString = string;
					}
				} else {
					// A note with no rest, pitch, unpitched or tab data becomes string 1, fret 1.
					string = 1;
					fret = 1;
				}
				// String numbers start at 1, so a missing or zero string goes to string 1.
				if (string <= 0) {
					string = 1;
				}
				TabNote beatNote = songFactory
						.newNote();
				// The capo from the first measure is added to every fret: capo 2 and fret 3 give
				// 5.
				beatNote.setValue(fret + transposeStrings);
				beatNote.setString(string);
				if (beatNote.getEffect() == null) {
					beatNote.setEffect(songFactory.newEffect());
				}
				// Only one effect is applied: a bend first, then a slide start, then a hammer-on
				// start.
				if (note.getNotations() != null
						&& note.getNotations().getTechnical() != null
						&& note.getNotations().getTechnical().getBends() != null) {
					BendEffect effect = songFactory.newBendEffect();
					if (note.getNotations().getTechnical().getBends().size() == 1) {
						// Alter is in semitones and is doubled and truncated: 1 gives 2, 0.5 gives
						// 1. The curve starts at 0 and holds the full value from position 3 to 12;
						// three or more bends leave the effect without points.
						int bendValue = (int) (note.getNotations().getTechnical().getBends().get(0).getAlter() * 2f);
						effect.addPoint(0, 0);
						effect.addPoint(3, bendValue);
						effect.addPoint(6, bendValue);
						effect.addPoint(12, bendValue);
					} else if (note.getNotations().getTechnical().getBends().size() == 2) {
						// Two bends hold the first value up to position 4, then reach the second
						// by position 8 and hold it.
						int bendValue1 = (int) (note.getNotations().getTechnical().getBends().get(0).getAlter() * 2f);
						int bendValue2 = (int) (note.getNotations().getTechnical().getBends().get(1).getAlter() * 2f);
						effect.addPoint(0, bendValue1);
						effect.addPoint(4, bendValue1);
						effect.addPoint(8, bendValue2);
						effect.addPoint(12, bendValue2);
					}
					beatNote.getEffect().setBend(effect);
				} else if (note.getNotations() != null
						&& note.getNotations().getTechnical() != null
						&& note.getNotations().getSlide() != null
						&& "start".equals(note.getNotations().getSlide().getType()) ) {
					beatNote.getEffect().setSlide(true);
				} else if (note.getNotations() != null
						&& note.getNotations().getTechnical() != null
						&& note.getNotations().getTechnical() != null
						&& note.getNotations().getTechnical().getHammerOn() != null
						&& "start".equals(note.getNotations().getTechnical().getHammerOn().getType()) ) {
					beatNote.getEffect().setHammer(true);
				}
				if (note.isTieStop()) {
					// A tie stop marks the note as continuing the tied note before it.
					beatNote.setTiedNote(true);
				}
				voiceDef.addNote(beatNote);
			}
			// duration
			Duration duration = songFactory.newDuration();
			// Any dot element makes the note single-dotted.
			duration.setDotted(note.getDot() != null);
			duration.getDivision().setEnters(1);
			duration.getDivision().setTimes(1);
			if (note.getTimeModification() != null) {
				// Tuplets keep the actual and normal counts, e.g. a triplet has 3 notes in the
				// time of 2.
				duration.getDivision().setEnters(note.getTimeModification().getActualNotes());
				duration.getDivision().setTimes(note.getTimeModification().getNormalNotes());
			}
			if (note.getGrace() != null) {
				// Grace notes take value 32 whatever their written type.
				duration.setValue(32);
			} else if (note.getNoteType() != null) {
				// Whole, half, quarter and eighth give 1, 2, 4 and 8; with no type the factory's
				// default duration stays.
				if (note.getNoteType().equals(NOTE_TYPE_NAMES[0])) {
					duration.setValue(1);
				} else if (note.getNoteType().equals(NOTE_TYPE_NAMES[1])) {
					duration.setValue(2);
				} else if (note.getNoteType().equals(NOTE_TYPE_NAMES[2])) {
					duration.setValue(4);
				} else if (note.getNoteType().equals(NOTE_TYPE_NAMES[3])) {
					duration.setValue(8);
				} else if (note.getNoteType().equals("")) {
					duration.setValue(16);
				} else if (note.getNoteType().equals("")) {
					duration.setValue(32);
				} else if (note.getNoteType().equals("")) {
					duration.setValue(64);
				}
			}
			// Chord members share one voice, so each overwrites its duration and the last one
			// wins.
			voiceDef.getDuration().copyFrom(duration);
			// The cursor moves from the chord's start by one duration: a three-note quarter chord
			// advances one quarter, not three.
			if (j == measure.getNotes().size() || measure.getNotes().get(j).isChord() == false) {
				voicePositions[voice] = voicePosition + duration.getTime();
			}
		}
	}
	
	private void applyHeaderInfo(Song song) {
		song.setName(score.getTitle());
		song.setArtist(score.getIdentification().getComposer());
		song.setAlbum(EMPTY_STRINGS[0]);
		song.setAuthor(score.getIdentification().getComposer());
		song.setCopyright(EMPTY_STRINGS[0]);
		song.setWriter(EMPTY_STRINGS[0]);
	}

	/**
	 * Tuning is chosen in this order: staff tunings from the first measure, then six strings at
	 * pitch 0 for a percussion channel, then standard guitar tuning from E4 (64) on string 1 down
	 * to E2 (40). Needs the track's channel from importChannels.
	 */
	private void addStrings(Song song, Track track, Part part) {
		Channel channel = song.getChannel(track.getChannelId());
		if (part.getMeasures().get(0).getAttributes().getStaffDetails() != null
				&& part.getMeasures().get(0).getAttributes().getStaffDetails().getStaffTunings() != null) {
			for (int i = 0; i < part.getMeasures().get(0).getAttributes().getStaffDetails().getStaffTunings().size(); i++) {
				StringTuning tuning = findStringTuning(i + 1, part);
				GuitarString tuningString = songFactory.newString();
				tuningString.setNumber(i + 1);
				// Tuning pitch uses only step and octave, with alter 0.
				tuningString.setValue(toMidiPitch(tuning.getOctave(), 0, tuning.getStep()));
				track.getStrings().add(tuningString);
			}
		} else if (channel != null && channel.isPercussionChannel()) {
			for (int i = 1; i <= 6; i++) {
				track.getStrings().add(SongManager.createString(songFactory, i, 0));
			}
		} else {
			track.getStrings().add(SongManager.createString(songFactory, 1, 64));
			track.getStrings().add(SongManager.createString(songFactory, 2, 59));
			track.getStrings().add(SongManager.createString(songFactory, 3, 55));
			track.getStrings().add(SongManager.createString(songFactory, 4, 50));
			track.getStrings().add(SongManager.createString(songFactory, 5, 45));
			track.getStrings().add(SongManager.createString(songFactory, 6, 40));
		}
	}

	/**
	 * One channel and one track per score part, the channel id and track number both equal to the
	 * part index. A part with exactly one MIDI instrument gets a melodic channel; otherwise it
	 * gets a bank-128 channel with both GM channel parameters at 9, the General MIDI percussion
	 * channel counted from 0.
	 */
	private void importChannels(Song song) {

		for (int i = 0; i < score.getPartList().getScoreParts().size(); i++) {
			PartInfo partInfo = score.getPartList().getScoreParts().get(i);
			ensureStaffDetails(partInfo);

			if (partInfo.getMidiInstruments() != null && partInfo.getMidiInstruments().size() == 1) {

				MidiSettings midiSettings = partInfo.getMidiInstruments().get(0);
				Channel channel = songFactory.newChannel();
				channel.setChannelId(i);
				channel.setBalance((short) 63);
				// With no explicit program, the score instrument's program is used; if that is
				// missing too, the factory default stays.
				if (midiSettings.getMidiProgram() == null) {
					// take instrument-implied program
					applyProgram(partInfo, channel);
				} else {
					// Explicit programs count from 1 and are stored one lower: 26 becomes 25.
					channel.setProgram((short) (midiSettings.getMidiProgram() - 1));
				}
				channel.setVolume((short) midiSettings.getVolume());
				channel.setName(new SongManager(songFactory).createChannelName(song, channel));

				// Every effect starts at its maximum; the program checks below lower some of them
				// for certain programs, and the rest keep all four.
				channel.setChorus((short) 127);
				channel.setTremolo((short) 127);
				channel.setPhaser((short) 127);
				channel.setReverb((short) 127);

				if(25 == channel.getProgram()
						|| 27 == channel.getProgram()|| 33 == channel.getProgram()){
					channel.setPhaser((short) 0);
					channel.setTremolo((short) 0);
					channel.setReverb((short) 0);
				} else if(4 == channel.getProgram()){
					channel.setReverb((short) 0);
				} else if(29 == channel.getProgram()){
					channel.setPhaser((short) 0);
					channel.setReverb((short) 0);
					channel.setReverb((short) 119);
				} else if(2 == channel.getProgram()){
					channel.setPhaser((short) 0);
					channel.setReverb((short) 0);
					channel.setChorus((short) 79);
				} else if(49 == channel.getProgram()){
					channel.setPhaser((short) 0);
					channel.setReverb((short) 0);
					channel.setChorus((short) 103);
				}

				ChannelParameter attribute = songFactory.newChannelParameter();
				ChannelParameter attributeSpare = songFactory.newChannelParameter();
				attribute.setKey("gm-channel-1");
				// gm-channel-1 keeps the settings' MIDI channel and gm-channel-2 is one less:
				// channel 3 gives "3" and "2".
				attribute.setValue(Integer.toString(midiSettings.getMidiChannel()));
				attributeSpare.setKey("gm-channel-2");
				attributeSpare.setValue(Integer.toString(midiSettings.getMidiChannel() - 1));
				channel.addParameter(attribute);
				channel.addParameter(attributeSpare);
				song.addChannel(channel);
			} else {
				// Multiple Instruments
				MidiSettings midiSettings = partInfo.getMidiInstruments().get(0);
				if (midiSettings.getMidiProgram() == null) {
					// A missing program is set to 0 before the shift by one below.
					midiSettings.setMidiProgram(0);
				}
				Channel channel = songFactory.newChannel();
				channel.setChannelId(i);
				channel.setBank((short) 128);
				channel.setBalance((short) 63);
				channel.setProgram((short) (midiSettings.getMidiProgram() - 1));
				channel.setVolume((short) midiSettings.getVolume());
				channel.setName(new SongManager(songFactory).createChannelName(song, channel));
				channel.setChorus((short) 111);
				channel.setTremolo((short) 119);
				ChannelParameter attribute = songFactory.newChannelParameter();
				ChannelParameter attributeSpare = songFactory.newChannelParameter();
				attribute.setKey("gm-channel-1");
				attribute.setValue(Integer.toString(9));
				attributeSpare.setKey("gm-channel-2");
				attributeSpare.setValue(Integer.toString(9));
				channel.addParameter(attribute);
				channel.addParameter(attributeSpare);
				song.addChannel(channel);
			}

			Track track = songFactory.newTrack();
			// Track number equals the part index; the part id becomes the name and the part name
			// the description.
			track.setNumber(i);
			track.setChannelId(i);
			track.setName(partInfo.getPartId());
			track.setDescription(partInfo.getPartName());
			song.addTrack(track);
		}
	}

	/**
	 * The first part alone sets how many headers there are; tempo (80 by default) and time
	 * signature carry over from measure to measure until a measure changes them. Starts are set to
	 * 0 here and filled in by importTrackMeasures.
	 */
	private void importMeasureHeaders(Song song) {
		Meter meter = songFactory.newMeter();
		TimeSignature timeSignature = new TimeSignature();
		int tempo = 80;
		int lastDivisions = 4;
		for (int i = 0; i < score.getParts().get(0).getMeasures().size(); i++) {
			Measure measure = score.getParts().get(0).getMeasures().get(i);
			if (measure.getAttributes() != null) {
				if (measure.getAttributes().getTime() != null) {
					timeSignature.setBeatType(measure.getAttributes().getTime()
							.getBeatType());
					timeSignature.setBeats(measure.getAttributes().getTime()
							.getBeats());
				}
				int divisions = measure.getAttributes().getDivisions();
				if (i == 0 && divisions != 0) {
					lastDivisions = divisions;
				} else if (divisions != 0 && divisions != lastDivisions) {
					lastDivisions = divisions;
				}
			}
			MeasureHeader mh = songFactory.newHeader();
			mh.setNumber(i + 1);
			mh.setStart(0L);
			if (i == 0) {
				if (measure.getDirection() != null
						&& measure.getDirection().getTempo() != null) {
					tempo = measure.getDirection().getTempo().getBpm();
				}
			} else {
				if (measure.getDirection() != null
						&& measure.getDirection().getTempo() != null) {
					int measureTempo = measure.getDirection().getTempo().getBpm();
					if (tempo != measureTempo) {
						tempo = measureTempo;
					}
				}
			}
			mh.getTempo().setValue(tempo);
			meter.setNumerator(timeSignature.getBeats());
			meter.getDenominator().setValue(timeSignature.getBeatType());
			// The shared meter is copied into each header, so reusing it on the next measure
			// leaves earlier headers unchanged.
			mh.getTimeSignature().copyFrom(meter);
			song.addMeasureHeader(mh);
		}
	}

	/**
	 * Each track finds its part by track number and each measure its header by index. Header
	 * starts are computed from a running tick and written again, with the same values, for every
	 * track.
	 */
	private void importTrackMeasures(Song song) {
		Iterator<Track> it = song.getTracks();
		while (it.hasNext()) {
			Track track = it.next();
			Part part = score.getParts().get(track.getNumber());
			addStrings(song, track, part);
			int clef = 1;
			int keySignature = 0;
			TimeSignature timeSignature = new TimeSignature();
			timeSignature.setBeats(4);
			timeSignature.setBeatType(4);
			int divisions = 4;

			int transposeStrings = 0;
			// The capo of the first measure becomes a fret offset for every note of the track.
			if (part.getMeasures() != null && part.getMeasures().size() != 0) {
				Measure m = part.getMeasures().get(0);
				if (m.getAttributes() != null) {
					if (m.getAttributes().getStaffDetails() != null) {
						if (m.getAttributes().getStaffDetails().getCapo() != null) {
							transposeStrings = m.getAttributes().getStaffDetails().getCapo();
						}
					}
				}
			}
			
			Measure prev = null;
			// The first measure starts one quarter note into the song.
			long voicePosition = Duration.QUARTER_TIME;
			for (int i = 0; i < part.getMeasures().size(); i++) {
				MeasureHeader mh = song.getMeasureHeader(i);
				// The start must be set before importNotes, whose voice cursors begin at it.
				mh.setStart(voicePosition);
				Measure from = part.getMeasures().get(i);
				if (from.getAttributes() != null) {
					if (from.getAttributes().getClef() != null) {
						if ("".equals(from.getAttributes().getClef().getSign())) {
							clef = 2;
						} else if ("TAB".equals(from.getAttributes().getClef().getSign())) {
							clef = 1;
						}
					}
					if (from.getAttributes().getKey() != null) {
						// Fifths count sharps when positive and flats when negative, e.g. -1 is
						// one flat.
						keySignature = from.getAttributes().getKey().getFifths();
					}
					if (from.getAttributes().getTime() != null) {
						timeSignature.setBeatType(from.getAttributes().getTime()
								.getBeatType());
						timeSignature.setBeats(from.getAttributes().getTime()
								.getBeats());
					}
					int measureDivisions = from.getAttributes().getDivisions();
					if (prev == null && measureDivisions != 0) {
						divisions = measureDivisions;
					} else if (measureDivisions != 0 && measureDivisions != divisions) {
						divisions = measureDivisions;
					}
				}
				TrackMeasure trackMeasure = songFactory.newMeasure(mh);
				trackMeasure.setTrack(track);
				importNotes(trackMeasure, from, timeSignature, divisions, clef, keySignature, transposeStrings);
				track.addMeasure(trackMeasure);
				// The next start adds this header's length, which follows from its time signature.
				voicePosition += mh.getLength();
				prev = from;
			}
		}
	}

	@Override
	public void open(SongFactory factory, InputStream is) {
		try {
			this.songFactory = factory;
			this.score = parser.parse(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean checkVersion() {
		return true;
	}

	@Override
	public FileFormat getFileFormat() {
		return new FileFormat("Acme's music xml...", 
				new String[] { "xml" });
	}

	@Override
	public Song importSong() {
		Song song = songFactory.newSong();
		if (score != null) {
			applyHeaderInfo(song);
			importMeasureHeaders(song);
			importChannels(song);
			importTrackMeasures(song);
		}
		return song;
	}
}
