/*
 * Tracks how often one MIDI note has been detected, its highest value and the time of its latest
 * sample. create starts a stat with count 1 and addSample updates it. compareTo ranks stats with
 * the most frequent first, then the strongest, then the most recent. toNoteName turns a MIDI
 * number into a letter, an octave and a sharp suffix.
 */
package com.github.garterix.vivace.musicxml.model;

public class NoteStat implements Comparable {
    private int midiNote;
    /**
     * Null until create or setCount runs; before then, addSample, getCount and comparisons unbox
     * it and throw NullPointerException.
     */
    private Integer count;
    private float maxValue;
    private long timestamp;

    /**
     * Cache filled by the first toString call; later setMidiNote calls do not refresh it.
     */
    private String noteName;

    public static NoteStat create(int midiNote, float value, long timestamp) {
        NoteStat noteStat = new NoteStat();
        noteStat.setMidiNote(midiNote);
        noteStat.setCount(1);
        noteStat.setTimestamp(timestamp);
        noteStat.setMaxValue(value);

        return noteStat;
    }

    /**
     * The octave is midiNote / 12 - 1 and the remainder picks the letter. Black keys get a # after
     * the octave, e.g. 61 gives octave 4, remainder 1 and C4#, while 60 gives C4.
     */
    public static String toNoteName(int midiNote) {
        int octave = midiNote / 12 - 1;
        int remainder = midiNote % 12;


        int numFlat=0;
        String letter = "C";

        switch (remainder) {
            case 0:
                break;
            case 1:
                numFlat = 1;
                break;
            case 2:
                letter = "D";
                break;
            case 3:
                letter = "D";
                numFlat = 1;
                break;
            case 4:
                letter = "E";
                break;
            case 5:
                letter = "F";
                break;
            case 6:
                letter = "F";
                numFlat = 1;
                break;
            case 7:
                letter = "G";
                break;
            case 8:
                letter = "G";
                numFlat = 1;
                break;
            case 9:
                letter = "A";
                break;
            case 10:
                letter = "A";
                numFlat = 1;
                break;
            case 11:
                letter = "B";
                break;


        }

        return letter+octave+(numFlat==1?"#":(numFlat==-1?"b":""));
    }

    public int getMidiNote() {
        return midiNote;
    }

    /**
     * Orders by higher count first, then higher maxValue, then newer timestamp; equal items
     * return 0.
     */
    public int compareByCount(NoteStat another) {
        // Negating the Integer order ranks higher counts first.
        int comparison = -count.compareTo(another.getCount());

        if (comparison == 0) {
            if (this.maxValue < another.getMaxValue()) {
                comparison = 1;
            } else {
                if (this.maxValue > another.getMaxValue()) {
                    comparison = -1;
                } else {
                    if (this.timestamp < another.getTimestamp()) {
                        comparison = 1;
                    } else if (this.timestamp > another.getTimestamp()) {
                        comparison = -1;
                    }
                }

            }
        }
        return comparison;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMidiNote(int midiNote) {
        this.midiNote = midiNote;
    }


    /**
     * Keeps the running maximum and the newest timestamp. The new value is compared with the
     * stored maxValue, so a stat made by create starts from its first value.
     */
    public void addSample(float value, long timestamp) {
        count++;
        maxValue = Math.max(maxValue, value);
        this.timestamp = timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getMaxValue() {
        return maxValue;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException if another is not a NoteStat.
        return compareByCount((NoteStat) another);
    }

    public long getTimestamp() {
        return timestamp;
    }


    @Override
    public String toString() {
        if (noteName == null) {
            noteName = toNoteName(midiNote);

        }
        return noteName+"-"+count+"-"+maxValue;
    }
}
