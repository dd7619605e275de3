/*
 * Stand-in for TuxGuitar's MIDI player, the sound device side of playback: no sound is made. It
 * plays the context's song on a clock at the measures' tempo on the main thread (the tick position
 * advances 960 ticks a quarter note), loops an A-B selection, moves the editor caret and raises
 * "ui-redraw" (redrawMode 3) on each new beat and "midi-player-notification" (1 started, 2 stopped
 * at the end of the song) through the context's event manager. Channel and track updates do
 * nothing, as no sound is made.
 */
package org.qualezo.tuxguitar.player.base;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.qualezo.tuxguitar.android.editor.Caret;
import org.qualezo.tuxguitar.android.editor.EditorManager;
import org.qualezo.tuxguitar.document.DocumentManager;
import org.qualezo.tuxguitar.event.Event;
import org.qualezo.tuxguitar.event.EventManager;
import org.qualezo.tuxguitar.song.models.Beat;
import org.qualezo.tuxguitar.song.models.Duration;
import org.qualezo.tuxguitar.song.models.MeasureHeader;
import org.qualezo.tuxguitar.song.models.Song;
import org.qualezo.tuxguitar.song.models.Track;
import org.qualezo.tuxguitar.song.models.TrackMeasure;
import org.qualezo.tuxguitar.util.AppContext;

public class MidiPlayer {

	public static final String EVENT_REDRAW = "ui-redraw";
	public static final String EVENT_NOTIFICATION = "midi-player-notification";
	public static final int REDRAW_PLAY_MODE = 3;
	public static final int NOTIFY_STARTED = 1;
	public static final int NOTIFY_STOPPED = 2;

	private static final long FRAME_MILLIS = 20;

	private final AppContext context;
	private final MidiTransmitter transmitter = new MidiTransmitter();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			advance();
		}
	};

	private volatile boolean running;
	private volatile long tickPosition = Duration.QUARTER_TIME;
	private double tickFraction;
	private long lastFrameTime;
	private long selectionStart;
	private long selectionEnd;
	private int tempoPercent = 100;

	public MidiPlayer(AppContext context) {
		this.context = context;
	}

	public Song getSong() {
		return DocumentManager.getInstance(this.context).getSong();
	}

	public MidiTransmitter getOutputTransmitter() {
		return this.transmitter;
	}

	public boolean isRunning() {
		return this.running;
	}

	public int getTempoPercent() {
		return this.tempoPercent;
	}

	public long getTickPosition() {
		return this.tickPosition;
	}

	public void setTickPosition(long tickPosition) {
		this.tickPosition = tickPosition;
		this.tickFraction = 0;
	}

	/** Plays from start to end (end exclusive: the beat at end still plays) over and over (end == start: that one beat); end < start, or start 0 (before the song's first beat), clears it. */
	public void setSelection(long start, long end) {
		this.selectionStart = start;
		this.selectionEnd = end;
	}

	public void setVolume(float volume) {
		if (getSong() != null) {
			updateControllers();
		}
	}

	public void play() throws MidiPlayerException {
		Song song = getSong();
		if (song == null || song.countMeasureHeaders() == 0) {
			throw new MidiPlayerException("no song to play");
		}
		if (this.running) {
			return;
		}
		if (this.tickPosition < songStart(song) || this.tickPosition >= songEnd(song)) {
			setTickPosition(songStart(song));
		}
		if (hasSelection() && (this.tickPosition < this.selectionStart || this.tickPosition >= selectionLoopEnd(song))) {
			setTickPosition(this.selectionStart);
		}
		updatePrograms();
		updateControllers();
		updateTracks();
		this.running = true;
		this.lastFrameTime = SystemClock.uptimeMillis();
		EditorManager.getInstance(this.context).getCaret().moveTo(song, -1);
		notifyPlayer(NOTIFY_STARTED);
		this.handler.post(this.frame);
	}

	public void pause() throws MidiPlayerException {
		stop();
	}

	/** Stops where it is. */
	public void stop() {
		this.running = false;
		this.handler.removeCallbacks(this.frame);
	}

	/** Stops and goes back to the selection start, or the song start. */
	public void reset() throws MidiPlayerException {
		stop();
		Song song = getSong();
		if (hasSelection()) {
			setTickPosition(this.selectionStart);
		} else if (song != null && song.countMeasureHeaders() > 0) {
			setTickPosition(songStart(song));
		}
	}

	public void close() {
		stop();
	}

	public void updatePrograms() throws MidiPlayerException {
	}

	public void updateVolumes() throws MidiPlayerException {
	}

	public void updateControllers() throws MidiPlayerException {
	}

	public void updateTracks() throws MidiPlayerException {
	}

	private boolean hasSelection() {
		return this.selectionStart > 0 && this.selectionEnd >= this.selectionStart;
	}

	private static long songStart(Song song) {
		return song.getMeasureHeader(0).getStart();
	}

	private static long songEnd(Song song) {
		MeasureHeader last = song.getMeasureHeader(song.countMeasureHeaders() - 1);
		return last.getStart() + last.getLength();
	}

	private static MeasureHeader headerAt(Song song, long tick) {
		for (int i = 0; i < song.countMeasureHeaders(); i++) {
			MeasureHeader header = song.getMeasureHeader(i);
			if (tick >= header.getStart() && tick < header.getStart() + header.getLength()) {
				return header;
			}
		}
		return null;
	}

	/** Where the selection turns back: the start of the first beat after its end, or its measure's end. */
	private long selectionLoopEnd(Song song) {
		Track track = EditorManager.getInstance(this.context).getCaret().findTrack(song);
		TrackMeasure measure = track == null ? null : Caret.findMeasure(track, this.selectionEnd);
		if (measure == null) {
			return this.selectionEnd;
		}
		long end = measure.getHeader().getStart() + measure.getHeader().getLength();
		for (int i = 0; i < measure.countBeats(); i++) {
			Beat beat = measure.getBeat(i);
			if (beat.getStart() > this.selectionEnd && beat.getStart() < end) {
				end = beat.getStart();
			}
		}
		return end;
	}

	private void advance() {
		if (!this.running) {
			return;
		}
		Song song = getSong();
		long now = SystemClock.uptimeMillis();
		MeasureHeader header = headerAt(song, this.tickPosition);
		int tempo = header == null ? 120 : header.getTempo().getValue();
		this.tickFraction += (now - this.lastFrameTime) * tempo * Duration.QUARTER_TIME / 60000.0 * this.tempoPercent / 100.0;
		this.lastFrameTime = now;
		long whole = (long) this.tickFraction;
		this.tickFraction -= whole;
		this.tickPosition += whole;
		if (hasSelection() && this.tickPosition >= selectionLoopEnd(song)) {
			setTickPosition(this.selectionStart);
		} else if (this.tickPosition >= songEnd(song)) {
			stop();
			notifyPlayer(NOTIFY_STOPPED);
			return;
		}
		// the next frame is queued first, so a listener that stops (or stops and plays) leaves one frame queued at most
		this.handler.postDelayed(this.frame, FRAME_MILLIS);
		if (EditorManager.getInstance(this.context).getCaret().moveTo(song, this.tickPosition)) {
			Event event = new Event(EVENT_REDRAW);
			event.setAttribute("redrawMode", REDRAW_PLAY_MODE);
			EventManager.getInstance(this.context).fireEvent(event);
		}
	}

	private void notifyPlayer(int type) {
		Event event = new Event(EVENT_NOTIFICATION);
		event.setAttribute("notificationType", type);
		EventManager.getInstance(this.context).fireEvent(event);
	}
}
