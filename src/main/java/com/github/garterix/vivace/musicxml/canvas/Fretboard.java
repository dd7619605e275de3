package com.github.garterix.vivace.musicxml.canvas;

import com.github.garterix.vivace.musicxml.model.NoteStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The notes heard lately, as MIDI numbers (A4 = 440 Hz = 69). Each detected pitch is rounded to
 * the nearest MIDI note and counted in a NoteStat; a note not heard again within the last
 * HOLD_SAMPLES samples (unpitched ones included) is forgotten, so the notes of a chord heard one
 * after another are seen together while old notes age out. Samples arrive on the main thread and
 * are read from the practice polling thread, hence the locking.
 */
public class Fretboard {
    private static final int HOLD_SAMPLES = 8;

    private final Map<Integer, NoteStat> notes = new HashMap<Integer, NoteStat>();
    // Sequence number of the last sample; it is the timestamp kept in each NoteStat.
    private long sampleCount;

    /**
     * Rounds a frequency to its MIDI number, e.g. 110 Hz gives 45 and 329.6 Hz gives 64.
     */
    public static int midiOf(float hz) {
        return (int) Math.round(69 + 12 * (Math.log(hz / 440.0) / Math.log(2)));
    }

    public synchronized void reset() {
        notes.clear();
    }

    /**
     * A frequency of 0 or below (nothing detected) adds no note but still ages the others.
     */
    public synchronized void addSample(float hz, float amp) {
        sampleCount++;
        if (hz > 0) {
            int midi = midiOf(hz);
            NoteStat stat = notes.get(midi);
            if (stat == null) {
                notes.put(midi, NoteStat.create(midi, amp, sampleCount));
            } else {
                stat.addSample(amp, sampleCount);
            }
        }
        Iterator<NoteStat> it = notes.values().iterator();
        while (it.hasNext()) {
            if (sampleCount - it.next().getTimestamp() >= HOLD_SAMPLES) {
                it.remove();
            }
        }
    }

    /**
     * True when the note was heard within the last HOLD_SAMPLES samples.
     */
    public synchronized boolean hasNote(int midi) {
        return notes.containsKey(midi);
    }

    /**
     * True when the note is the one mostly heard: the first of the recent notes ordered by count,
     * then loudness, then recency.
     */
    public synchronized boolean canPlay(int midi) {
        if (notes.isEmpty()) {
            return false;
        }
        List<NoteStat> stats = new ArrayList<NoteStat>(notes.values());
        Collections.sort(stats);
        return stats.get(0).getMidiNote() == midi;
    }
}
