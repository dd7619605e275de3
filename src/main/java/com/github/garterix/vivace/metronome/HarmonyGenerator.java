/*
 * Turns a tablature score into pitch targets and matches live audio against them.
 * initRecordingData, run once per renderer, walks the measures backwards to give each tab note a
 * duration, a kind (tied, rest, single, two-note or larger chord) and its pitch numbers;
 * setCurrentEvent then builds frequency windows and related chord tones for the event. Tuner
 * samples go through handleSample into the Fretboard, while a thread started by start2 calls
 * processTouch about every 15 ms and commits the event once it matches. Committing reports to the
 * Listener and marks the event bent; release stops the tuner and thread.
 */
package com.github.garterix.vivace.metronome;

import com.ralleza.MainActivity;
import com.ralleza.PermissionRequest;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;
import com.github.garterix.vivace.musicxml.canvas.Fretboard;
import com.github.garterix.vivace.musicxml.model.Harmony;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.Offset;
import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.b.logging.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HarmonyGenerator implements ACCTunnerManager.PitchListener {
    private PlaybackController player;
    private ACCTunnerManager tuner;
    /**
     * Read by the polling thread and written by start and stop calls, hence volatile; clearing it
     * ends the loop after its current 15 ms sleep.
     */
    private volatile boolean running;
    private boolean debug = false;
    private TabStaffLayout score;

    /**
     * Semitone shift added to computed pitches; taken from the first measure's fifths count, and
     * left 0 when there is no part or key.
     */
    private int keyOffset;
    private Listener listener;
    private Fretboard fretboard;
    private long lastTouchTime;
    private boolean liveMode;
    /**
     * Event the fretboard is matched against; replaced only through setCurrentEvent, and flagged
     * bent once committed.
     */
    private ChordFingering currentEvent;
    private int defaultOctave = 2;
    /**
     * Pitch number 57 is tuned to referenceFrequency; toneForMidi scales every other pitch from
     * this pair in steps of the twelfth root of 2.
     */
    private int referenceKey = 57;
    private float referenceFrequency = 440;
    private PermissionRequest dialog;
    private float tuningFactor;
    /**
     * Limit, in the same units as durationMs, on how far back fillCandidates looks for earlier
     * notes.
     */
    private int maxDurationMs = 3000;
    /**
     * Windows keyed by pitch number and never cleared, so each pitch is computed once and the same
     * Offset object is shared by every event that uses it.
     */
    private Map<Integer, Offset> toneCache = new HashMap<Integer, Offset>();

    /**
     * Pitch number from an octave count and a natural step name: octave times 12, plus keyOffset,
     * plus the step's semitone above C; an unknown step counts as C. For example keyOffset 0,
     * octave 3 and "G" give 36 + 7 = 43.
     */
    public static int midiFromStep(int keyOffset, int octave, String step) {
        int ret = (octave * 12) + keyOffset;

        switch (step) {
            case "D":
                ret += 2;
                break;
            case "E":
                ret += 4;
                break;
            case "F":
                ret += 5;
                break;
            case "G":
                ret += 7;
                break;
            case "A":
                ret += 9;
                break;
            case "B":
                ret += 11;
                break;
            case "C":
            default:
                // This is the same as '0'
                break;
        }
        return ret;
    }

    /**
     * Pitch of a note straight from its written pitch, with no key or tuning shift: alter plus
     * (octave + 1) times 12 plus the step's semitone. For example A in octave 4 with alter 0 gives
     * 60 + 9 = 69, and C with alter 1 in octave 4 gives 61.
     */
    public static int midiOf(Note note) {
        int ret = note.getPitch().getAlter() + ((note.getPitch().getOctave() + 1) * 12);

        String step = note.getPitch().getStep();
        switch (step) {
            case "D":
                ret += 2;
                break;
            case "E":
                ret += 4;
                break;
            case "F":
                ret += 5;
                break;
            case "G":
                ret += 7;
                break;
            case "A":
                ret += 9;
                break;
            case "B":
                ret += 11;
                break;
            case "C":
            default:
                // This is the same as '0'
                break;
        }
        return ret;
    }

    /**
     * The tuner gets this object as its listener before anything can start it, and computeTuning
     * and readKeySignature fill tuningFactor and keyOffset before any tone or pitch is computed.
     */
    public HarmonyGenerator(boolean liveMode, TabStaffLayout context, PlaybackController player) {
        this.liveMode = liveMode;
        this.player = player;
        this.score = context;
        tuner = new ACCTunnerManager(this.player.getAppContext());
        tuner.setPitchListener(this);
        fretboard = new Fretboard();
        computeTuning();
        readKeySignature();
    }

    /**
     * Multiplies 1.0005778 into itself 40 times, so tuningFactor ends at about 1.0234; toneForMidi
     * multiplies and divides target frequencies by it to get each window's edges.
     */
    private void computeTuning() {
        tuningFactor = 1;
        for (int i = 0; i < 40; i++) {
            tuningFactor *= 1.0005778f;
        }
    }

    /**
     * Skips the call while detection is already running, so repeated starts do not restart it.
     */
    private void startRecorder() {
        if (tuner != null && !tuner.isRunning()) {
            tuner.startFrequencyDetection();
        }
    }

    /**
     * The listener has to be set again because this is a new tuner instance.
     */
    private void recreateRecorder() {
        tuner = new ACCTunnerManager(player.getAppContext());
        tuner.setPitchListener(this);
    }

    /**
     * Used only in live mode when the event changes: an event still marked barre and not yet bent
     * is committed with direction 4 before it is replaced.
     */
    private void commitPendingEvent() {
        if (currentEvent != null && currentEvent.isBarre() && !currentEvent.isBent()) {
            commitEvent(4);
        }
    }

    /**
     * A bent event is skipped, so each event is committed by a match at most once.
     */
    private void processTouch() {
        if (currentEvent != null && !currentEvent.isBent() && currentEvent.matchesNote(fretboard)) {
            commitCurrent();
        }
    }

    /**
     * With a ready tuner detection starts at once; otherwise one PermissionRequest is built and
     * reused on later calls, and its callbacks rebuild and start the tuner. The polling thread is
     * started in both cases, so processTouch runs even before permission is granted.
     */
    public void start2() {
        if (tuner != null && tuner.isReady()) {
            startRecorder();
        } else {
            if (dialog == null) {
                dialog = new PermissionRequest(true) {
                    @Override
                    public void onGranted() {
                        recreateRecorder();
                        startRecorder();
                    }

                    @Override
                    public void onRetry() {
                        recreateRecorder();
                        startRecorder();
                    }
                };
            }
            MainActivity.requestPermission(player.getAppContext(), dialog);
        }
        startRecordingThread();
    }

    @Override
    public void onPitchSample(float freq, float amp) {
        this.handleSample(freq, amp);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passing the current event again does nothing. A new event is reset to barre and not bent,
     * the state commitPendingEvent and processTouch look for, and prepareTones then fills its
     * windows and candidates if it has none yet.
     */
    public void setCurrentEvent(ChordFingering currentEvent) {
        if (currentEvent != this.currentEvent) {
            if (liveMode) {
                commitPendingEvent();
            }
            this.currentEvent = currentEvent;
            this.currentEvent.setBarre(true);
            this.currentEvent.setBent(false);
            this.prepareTones(currentEvent);
        }
    }

    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
    }

    /**
     * Stops detection and clears the polling flag; the thread ends after its current sleep, and
     * start2 can start both again.
     */
    public void release() {
        if (tuner != null) {
            this.tuner.stop();
        }
        this.stopRecordingThread();
    }

    /**
     * In debug mode the fretboard is reset before each sample, so only the newest sample counts;
     * otherwise each sample is added to what it already holds.
     */
    public void handleSample(float freq, float amp) {
        if (debug) {
            this.lastTouchTime = System.currentTimeMillis();
            fretboard.reset();
        }
        fretboard.addSample(freq, amp);
    }

    /**
     * Direction 1 marks a commit caused by a match; commitPendingEvent uses 4 instead.
     */
    public void commitCurrent() {
        commitEvent(1);
    }

    public interface Listener {

        void onPitchChanged(int pitch, int cents);

        void onEventChanged(ChordFingering fingering, int direction);
    }

    /**
     * With technical notation the pitch comes from the tab: keyOffset plus tab type plus the
     * string's tuning value plus the fret, where strings 1 to 6 index tuning steps 5 down to 0.
     * For example string 6, fret 3 reads getTuningSteps()[0] and adds 3. Without it, midiOf gives
     * the written pitch with no key shift.
     */
    private int keyAdjustedMidi(Note note) {
        int midiShift = 0;

        if (note.getNotations() != null && note.getNotations().getTechnical() != null) {
            midiShift = keyOffset + score.getTabType();

            midiShift += score.getTuningSteps()[6 - note.getNotations().getTechnical().getStringNumber()] + note.getNotations().getTechnical().getFret();
        } else {
            midiShift = midiOf(note);
        }

        return midiShift;
    }

    /**
     * In live mode the listener gets the event and direction; otherwise it gets the direction and
     * the value moveTo returns, and playback is stopped. Either way the event is marked bent,
     * which blocks further commits of it; a missing listener only skips the report.
     */
    private void commitEvent(int direction) {
        if (currentEvent != null) {
            if (listener != null) {
                if (liveMode) {
                    listener.onEventChanged(currentEvent, direction);
                } else {
                    listener.onPitchChanged(direction, currentEvent.moveTo(direction));
                }
            }
            if (!liveMode) {
                player.stopTuxPlayback();
            }
            currentEvent.setBent(true);
        }
    }

    /**
     * Root in octave 3 with the root's alter added to keyOffset; for example keyOffset 0 and root
     * D with alter 1 give 36 + 1 + 2 = 39.
     */
    private int rootMidi(Harmony harmony) {

        int ret = midiFromStep(keyOffset + (harmony.getRoot().getAlter()), 3, harmony.getRoot().getStep());

        return ret;
    }

    /**
     * Runs once per event, since candidates is set to a list here and checked first; rests and
     * tied notes get nothing. Each target pitch yields windows at its pitch and one and two
     * octaves below, except a single note, which gets only its own pitch: a slide gets six
     * windows, a chord of n pitches gets 3n.
     */
    private void prepareTones(ChordFingering event) {
        if (event.getCandidates() == null && !event.isDampened() && !event.isStopped()) {
            if (event.isHammerOn()) {
                Offset[] diffs = new Offset[1];
                diffs[0] = toneForMidi(event.getLowNote());
                event.setFingerings(diffs);
            } else if (event.isSlide()) {
                Offset[] diffs = new Offset[6];
                diffs[0] = toneForMidi(event.getLowNote());
                diffs[1] = toneForMidi(event.getLowNote() - 12);
                diffs[2] = toneForMidi(event.getLowNote() - 24);
                diffs[3] = toneForMidi(event.getHighNote());
                diffs[4] = toneForMidi(event.getHighNote() - 12);
                diffs[5] = toneForMidi(event.getHighNote() - 24);
                event.setFingerings(diffs);
            } else if (event.getNotes() != null) {
                Offset[] diffs = new Offset[event.getNotes().length * 3];
                for (int i = 0; i < event.getNotes().length; i++) {
                    diffs[i * 3] = toneForMidi(event.getNotes()[i]);
                    diffs[(i * 3) + 1] = toneForMidi(event.getNotes()[i] - 12);
                    diffs[(i * 3) + 2] = toneForMidi(event.getNotes()[i] - 24);
                }
                event.setFingerings(diffs);
            }

            event.setCandidates(new ArrayList<>());
            fillCandidates(event);
        }

    }

    /**
     * Frequency is referenceFrequency times 2 to the power of the semitone distance over 12,
     * divided instead for lower pitches; the window runs from freq divided by tuningFactor (X) to
     * freq times it (Y). For example pitch 69 is 12 above 57, giving 880, with X about 859.9 and Y
     * about 900.6.
     */
    private Offset toneForMidi(int part) {
        Offset ret = toneCache.get(part);

        if (ret == null) {
            float freq;
            if (part > referenceKey) {
                int dist = part - referenceKey;
                freq = (float) (referenceFrequency * Math.pow(2, dist * 1.0f / 12.0f));
                ret = new Offset();
                ret.setOffsetY(freq * tuningFactor);
                ret.setOffsetX(freq / tuningFactor);

            } else if (part < referenceKey) {
                int dist = referenceKey - part;
                freq = (float) (referenceFrequency / Math.pow(2, dist * 1.0f / 12.0f));
                ret = new Offset();
                ret.setOffsetY(freq * tuningFactor);
                ret.setOffsetX(freq / tuningFactor);
            } else {
                ret = new Offset();
                ret.setOffsetY(referenceFrequency * tuningFactor);
                ret.setOffsetX(referenceFrequency / tuningFactor);
            }
            toneCache.put(part, ret);
        }

        return ret;
    }

    /**
     * Events with a notes array, rests and ties are left out, and chordNotes is created here, so
     * the backward search runs at most once per event.
     */
    private void fillCandidates(ChordFingering event) {
        if (event.getChordNotes() == null && !event.isDampened() && !event.isStopped() && event.getNotes() == null) {
            event.setChordNotes(new ArrayList<Integer>());
            boolean found = false;
            int measureIndex = event.getMeasureIndex();
            int startNote = event.getIndex() - 1;
            int totalMs = 0;
            // Walks back from the event's measure and note, summing each step's durationMs
            // until 3000 is reached, the measure list is exhausted or a stopped note is met.
            for (int measureIdx = measureIndex; measureIdx > -1 && totalMs < maxDurationMs && !found; measureIdx--) {

                // Indexes the renderer's measure list with the measure index stored by
                // initRecordingData; in the event's own measure the walk starts just before the
                // event's index.
                TabMeasure tabMeasure = score.getRenderer().getMeasures().get(measureIdx);
                if (measureIdx != measureIndex) {
                    startNote = tabMeasure.getNotes().size() - 1;
                }
                // The update adds the duration of the note just examined before stepping back, so
                // the walk stops once at least 3000 of summed duration lies between the event and
                // the earliest note checked.
                for (int noteIdx = startNote; noteIdx > -1 && totalMs < maxDurationMs && !found; totalMs += tabMeasure.getNotes().get(noteIdx).getDurationMs(), noteIdx--) {
                    ChordFingering earlier = tabMeasure.getNotes().get(noteIdx);
                    // A rest does not end the search; a tied note does, by setting found, which
                    // both loop conditions check.
                    if (earlier.isDampened()) {
                        found = false;
                    } else if (earlier.isStopped()) {
                        found = true;
                    } else {
                        // Earlier pitches are paired with the event's pitches as listed in each
                        // branch (low, and for a slide also high); an earlier chord contributes
                        // every note of its array.
                        if (earlier.isHammerOn()) {
                            if (event.isHammerOn()) {
                                addIntervalNotes(earlier.getLowNote(), event.getLowNote(), event);

                                found = false;
                            } else if (event.isSlide()) {
                                addIntervalNotes(earlier.getLowNote(), event.getLowNote(), event);
                                addIntervalNotes(earlier.getLowNote(), event.getHighNote(), event);
                                found = false;
                            } else {
                                found = false;
                            }

                        } else if (earlier.isSlide()) {
                            if (event.isHammerOn()) {
                                addIntervalNotes(earlier.getLowNote(), event.getLowNote(), event);
                                found = false;
                            } else if (event.isSlide()) {

                                addIntervalNotes(earlier.getLowNote(), event.getLowNote(), event);
                                addIntervalNotes(earlier.getLowNote(), event.getHighNote(), event);
                                addIntervalNotes(earlier.getHighNote(), event.getLowNote(), event);
                                addIntervalNotes(earlier.getHighNote(), event.getHighNote(), event);
                            }
                            found = false;
                        } else {
                            if (event.isHammerOn()) {
                                for (int chordNote : earlier.getNotes()) {
                                    addIntervalNotes(chordNote, event.getLowNote(), event);
                                }
                                found = false;
                            } else if (event.isSlide()) {
                                int[] arr = earlier.getNotes();
                                for (int chordNote : arr) {
                                    addIntervalNotes(chordNote, event.getLowNote(), event);
                                    addIntervalNotes(chordNote, event.getHighNote(), event);
                                }
                                found = false;
                            } else {
                                found = false;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Compares pitch classes, rootVal for the event and targetVal for the earlier note. When the
     * event's class is 4 or 7 above without wrapping, the earlier pitch one and two octaves down
     * and one up is added; for a difference of 3 either way, the note with the lower class minus 4
     * is added at the same offsets. For example event 64 and earlier 60 differ by 4, adding 48, 36
     * and 72.
     */
    private void addIntervalNotes(int earlierNote, int eventNote, ChordFingering event) {
        int rootVal = eventNote % 12;
        int targetVal = earlierNote % 12;
        if (Math.abs(rootVal - targetVal) == 4 && rootVal > targetVal) {
            // major third
            addUnique(event.getChordNotes(), earlierNote - 12);
            addUnique(event.getChordNotes(), earlierNote - 24);
            addUnique(event.getChordNotes(), earlierNote + 12);

        } else if (Math.abs(rootVal - targetVal) == 7 && rootVal > targetVal) {
            // fifth
            addUnique(event.getChordNotes(), earlierNote - 12);
            addUnique(event.getChordNotes(), earlierNote - 24);
            addUnique(event.getChordNotes(), earlierNote + 12);
        } else if (Math.abs(rootVal - targetVal) == 3) {
            // minor third

            if (rootVal > targetVal) {
                addUnique(event.getChordNotes(), earlierNote - 4 - 12);
                addUnique(event.getChordNotes(), earlierNote - 4 - 24);
                addUnique(event.getChordNotes(), earlierNote - 4 + 12);

            } else {
                addUnique(event.getChordNotes(), eventNote - 4 - 12);
                addUnique(event.getChordNotes(), eventNote - 4 - 24);
                addUnique(event.getChordNotes(), eventNote - 4 + 12);

            }

        }
    }

    /**
     * Linear scan keeps chordNotes free of duplicates in insertion order.
     */
    private void addUnique(List<Integer> target, int note) {
        boolean found = false;
        for (int i : target) {
            if (i == note) {
                found = true;
                break;
            }
        }
        if (!found) {
            target.add(note);
        }
    }

    /**
     * True when note's pitch class is 4 or 7 above root's, counting upward with wrap; equal
     * pitches give false. For example root 43 with note 47 gives 4, and with note 38 gives -5,
     * raised to 7.
     */
    private boolean isThirdOrFifth(int root, int note) {
        boolean ret = false;
        if (root != note) {

            int diff = (note - root);
            while (diff < 0) {
                diff += 12;
            }
            diff %= 12;
            if (diff == 4 || diff == 7) {
                ret = true;
            }

        }
        return ret;
    }

    /**
     * The flag is set before the new thread starts, so a second call starts no second loop; it
     * polls processTouch about every 15 ms until stopRecordingThread clears the flag.
     */
    public void startRecordingThread() {
        if (!running) {
            Thread r = new Thread() {
                @Override
                public void run() {
                    if (debug) {
                        DebugLog.log("start rec thread....");
                    }
                    while (running) {

                        try {
                            if (debug) {
                            }

                            // Reads the same fretboard that handleSample fills and the
                            // currentEvent that setCurrentEvent replaces.
                            processTouch();
                            Thread.sleep(15);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    running = false;
                }
            };
            running = true;
            r.start();
        }
    }

    public void stopRecordingThread() {
        if (debug) {
            DebugLog.log("stop rec thread....");
        }
        running = false;
    }

    // key signature shift taken from the first measure
    private void readKeySignature() {
        // A missing part or key leaves keyOffset at 0, a key with no fifths sets it to 0, and
        // otherwise the fifths count is used unchanged as the shift.
        if (score.getDefaultPart() != null &&
                score.getDefaultPart().getMeasures().get(0).getAttributes().getKey() != null) {
            Integer fifths = score.getDefaultPart().getMeasures().get(0).getAttributes().getKey().getFifths();
            keyOffset = fifths == null ? 0 : fifths;
        }
    }

    public void initRecordingData() {
        if (debug) {
            DebugLog.log("init rec data....");
        }

        // The renderer's prepared flag makes this run once per renderer; it must run before
        // setCurrentEvent, whose candidate search uses the measure indexes and durations set here.
        if (!score.getRenderer().isPrepared()) {

            int measureCount = score.getRenderer().getMeasures().size();
            ChordFingering prevNote = null;
            // Measures and tab notes are walked last to first, so prevNote is the note after the
            // current one in score order, and setPrevious links each note to that following note;
            // the last note of the score gets no link.
            for (int i = measureCount - 1; i >= 0; i--) {
                TabMeasure tabMeasure = score.getRenderer().getMeasures().get(i);
                Measure measure = score.getDefaultPart().getMeasures().get(i);
                // Tab and part measures share index i, so both lists must line up. For example 4
                // lines and 480 divisions give 480, and a duration of 480 at tempo 120 then gives
                // 480 * 60000 / 57600 = 500.
                int divPerTime = (tabMeasure.getLineCount() * measure.getAttributes().getDivisions()) / 4;
                int noteCount = measure.getNotes().size();
                int noteInTabs = tabMeasure.getNotes().size();
                int harmonyIdx = measure.getHarmonies() == null ? -1 : measure.getHarmonies().size() - 1;
                Harmony harmony = measure.getHarmonies() == null ? null : measure
                        .getHarmonies().get(harmonyIdx);
                int root = harmony == null ? 0 : rootMidi(harmony);

                for (int k = noteInTabs - 1; k >= 0; k--) {
                    ChordFingering note = tabMeasure.getNotes().get(k);
                    note.setMeasureIndex(i);
                    if (prevNote != null) {
                        note.setPrevious(prevNote);
                    }

                    // Steps back to the last harmony whose note index is at or before this note;
                    // if even the first lies after it, harmony becomes null and stays null for the
                    // rest of the measure.
                    while (harmony != null
                            && harmony.getNoteIndex() > note.getNoteIndex()) {
                        if (harmonyIdx > 0) {
                            harmony = measure.getHarmonies().get(--harmonyIdx);
                            root = rootMidi(harmony);
                        } else {
                            harmony = null;
                        }
                    }
                    int noteIdx = note.getNoteIndex();
                    Note sourceNote = measure.getNotes().get(noteIdx);

                    // Duration value used to bound the backward search: duration times 60000
                    // over playbackTempo times divPerTime.
                    note.setDurationMs((note.getDuration() * 60 * 1000)
                            / (score.getPlaybackTempo() * divPerTime));

                    // A tie end becomes stopped, which ends the backward search in fillCandidates;
                    // a rest becomes dampened; any other note is sorted by how many following
                    // notes are flagged as chord members.
                    if (sourceNote.isTieStop()) {
                        note.setStopped(true);
                    } else if (sourceNote.getRest() == null) {
                        int chordIdx = noteIdx + 1;
                        int chordSize = 1;
                        Note lastNote = null;
                        while (chordIdx < noteCount) {
                            Note noteOfChord = measure.getNotes().get(chordIdx);
                            if (!noteOfChord.isChord()) {
                                break;
                            }
                            lastNote = noteOfChord;
                            chordSize++;
                            chordIdx++;
                        }

                        // A single note is stored as a hammer-on with one pitch, marked as a chord
                        // tone when it is a third or fifth above the current harmony's root.
                        if (chordSize == 1) {
                            note.setHammerOn(true);
                            note.setLowNote(keyAdjustedMidi(sourceNote));

                            if (harmony != null && isThirdOrFifth(root, note.getLowNote())) {
                                if (debug) {
                                    DebugLog.log("single and find int harmony and not the root....");
                                }
                                note.setChord(true);
                                note.setRootNote(root);
                            }
                        } else if (chordSize == 2) {
                            // Two notes become a slide, low from this note and high from the
                            // second, marked as chord tones when either is a third or fifth of the
                            // root.
                            note.setSlide(true);
                            note.setLowNote(keyAdjustedMidi(sourceNote));
                            note.setHighNote(keyAdjustedMidi(lastNote));
                            if (harmony != null && (isThirdOrFifth(root, note.getLowNote()) || isThirdOrFifth(root, note.getHighNote()))) {
                                if (debug) {
                                    DebugLog.log("two and find int harmony and not the root....");
                                }
                                note.setChord(true);
                                note.setRootNote(root);
                            }
                        } else {
                            // If no harmony starts at or before this note, the loop leaves
                            // bestHarmony at the first harmony; it is null only when the measure
                            // has none.
                            int harmonyIdx2 = measure.getHarmonies() == null ? 0 : measure.getHarmonies().size();
                            Harmony bestHarmony = null;
                            while (--harmonyIdx2 >= 0) {
                                bestHarmony = measure.getHarmonies().get(harmonyIdx2);
                                if (bestHarmony.getNoteIndex() <= noteIdx) {
                                    break;
                                }
                            }

                            // Among the chord's notes spelled like the harmony root, r keeps the
                            // one with the highest string number; this reads technical notation,
                            // so those notes must carry it.
                            Note r = null;

                            if (bestHarmony != null) {
                                for (int j = noteIdx; j < noteCount; j++) {
                                    Note n = measure.getNotes().get(j);
                                    if (j != noteIdx && !n.isChord()) {
                                        break;
                                    }

                                    if (bestHarmony.getRoot().getStep()
                                            .equals(n.getPitch().getStep()) && bestHarmony.getRoot().getAlter() == n.getPitch().getAlter()) {

                                        if (r == null
                                                || n.getNotations().getTechnical().getStringNumber() > r.getNotations().getTechnical().getStringNumber()) {
                                            r = n;
                                        }
                                    }
                                }
                            }

                            Integer rootFret = null;
                            // Open strings for natural D, B and E are taken from tuning indexes 2,
                            // 4 and 5 when the root is not on a lower string.
                            if (bestHarmony != null && bestHarmony.getRoot().getAlter() == 0) {
                                if ("D".equals(bestHarmony.getRoot().getStep())) {
                                    if (r == null || r.getNotations().getTechnical().getStringNumber() < 4) {
                                        rootFret = score.getTuningSteps()[2];
                                    }
                                } else if ("B".equals(bestHarmony.getRoot().getStep())) {
                                    if (r == null || r.getNotations().getTechnical().getStringNumber() < 5) {
                                        rootFret = score.getTuningSteps()[4];
                                    }
                                } else if ("E".equals(bestHarmony.getRoot().getStep())) {
                                    if (r == null || r.getNotations().getTechnical().getStringNumber() < 6) {
                                        rootFret = score.getTuningSteps()[5];
                                    }
                                }
                            }

                            // Without an open-string value the root is the key-adjusted pitch of
                            // r, or of the chord's first note when none matched the root.
                            if (rootFret == null) {
                                if (r == null) {
                                    r = sourceNote;
                                }
                                rootFret = keyAdjustedMidi(r);
                            }

                            // The array starts with the root value and then keeps only chord
                            // pitches other than it that are not 0, 4 or 7 classes above rootPos.
                            // For example with keyOffset and tab type 0 and root G, rootPos is
                            // -41; pitch 47 gives 88 % 12 = 4 and is dropped, while 45 gives 2 and
                            // is kept.
                            List<Integer> notes = new ArrayList<Integer>();
                            notes.add(rootFret);
                            // Remove all the notes from the same harmony.

                            // Without a harmony the chord's own root note is the reference.
                            int rootPos = bestHarmony == null ? rootFret : midiFromStep(keyOffset + score.getTabType()
                                    + bestHarmony.getRoot().getAlter(), -4, bestHarmony.getRoot().getStep());
                            for (int j = noteIdx; j < noteCount; j++) {

                                Note n = measure.getNotes().get(j);
                                if (j != noteIdx && !n.isChord()) {
                                    break;
                                }

                                int shift = keyAdjustedMidi(n);

                                if (shift != rootFret) {
                                    int rem = (shift - rootPos) % 12;
                                    if (rem != 0 && rem != 4 && rem != 7) {

                                        notes.add(shift);
                                    }

                                }

                            }
                            int[] arr = new int[notes.size()];
                            for (int j = 0; j < arr.length; j++) {
                                arr[j] = notes.get(j);
                            }

                            note.setNotes(arr);
                        }
                    } else {
                        note.setDampened(true);
                    }
                    prevNote = note;

                }

            }
            // Later calls skip the whole walk.
            score.getRenderer().setPrepared(true);
        }

    }

}
