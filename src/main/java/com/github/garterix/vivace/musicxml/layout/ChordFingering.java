/*
 * Stores the playing state of one chord or note: its note range, chord and candidate note lists,
 * string position, timing and layout numbers, and technique flags. Every field is set through a
 * setter and read back unchanged, except currentString, which moveTo also replaces. matchesNote
 * reads the flags and note fields to decide whether a given Fretboard accepts this entry. It sees
 * only values set beforehand, so the technique flags, root, low and high notes, chord notes and
 * notes must be set before it is called to affect the result.
 */
package com.github.garterix.vivace.musicxml.layout;

import com.b.logging.DebugLog;
import com.github.garterix.vivace.musicxml.canvas.Fretboard;
import com.github.garterix.vivace.musicxml.model.NoteStat;
import com.github.garterix.vivace.musicxml.model.Offset;

import java.util.Iterator;
import java.util.List;

/**
 * Holds the note range, string state and technique flags of one chord or note, and checks it
 * against a fretboard.
 */
public class ChordFingering
{
    /**
     * Position index, written by setPositionIndex and read by getIndex; no other method here uses
     * it.
     */
    private int index;
    /**
     * String the fingering is on; moveTo replaces it, and isOnFirstString and isOnFourthString
     * compare it with 1 and 4.
     */
    private int currentString;
    private int noteIndex;
    private int duration;
    private int lengthLevel;
    private float xOffset;
    private float progress;
    /**
     * Lower end of the note range; matchesNote tests it for hammer-ons and slides.
     */
    private int lowNote;
    /**
     * Upper end of the note range; only the slide branch of matchesNote tests it, and only after
     * lowNote fails.
     */
    private int highNote;
    private int durationMs;
    private float width;
    private float height;
    private boolean barre;
    private boolean hammerOn;
    private boolean dampened;
    private boolean slide;
    private boolean chord;
    private boolean multiVoice;
    private boolean bent;
    private boolean stopped;
    /**
     * Root note, tested by matchesNote only when the chord flag is set.
     */
    private int rootNote;
    private int measureIndex;
    private int voice;
    /**
     * Notes for the last branch of matchesNote: when no flag or chord match applies, any one of
     * these found on the fretboard is enough.
     */
    private int[] notes;
    /**
     * Stored by setFingerings; no method here reads it.
     */
    @Deprecated
    private Offset[] fingerings;
    /**
     * Notes a slide may fall back to; the setter keeps the caller's list itself, so later edits to
     * that list change what matchesNote sees.
     */
    private List<Integer> chordNotes;
    /**
     * Stored by setPrevious; no method here reads it.
     */
    @Deprecated
    private ChordFingering previous;
    /**
     * Stored and returned as the same list reference; nothing here reads its contents.
     */
    private List<Integer> candidates;
    public List<Integer> getChordNotes()
    {
        return chordNotes;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public void setRootNote(int rootNote)
    {
        this.rootNote = rootNote;
    }

    public void setPrevious(ChordFingering previous)
    {
        this.previous = previous;
    }

    public void setChordNotes(List<Integer> chordNotes)
    {
        this.chordNotes = chordNotes;
    }

    public void setChord(boolean chord)
    {
        this.chord = chord;
    }

    public void setNotes(int[] notes)
    {
        this.notes = notes;
    }

    public void setFingerings(Offset[] fingerings)
    {
        this.fingerings = fingerings;
    }

    /**
     * Checks run in a fixed order and the first branch that applies decides: stopped or dampened
     * always match; a chord matches when the fretboard has its root; otherwise a hammer-on tests
     * lowNote, a slide tests lowNote, then highNote, then chordNotes through canPlay, and anything
     * else matches if any entry of notes is on the fretboard. A chord whose root is absent falls
     * through to the later branches, so a chord that is also a slide can still match on lowNote.
     */
    public boolean matchesNote(Fretboard fretboard)
    {
        boolean isPlayable = false;

        if ((isStopped()) || (isDampened()))
        {
            isPlayable = true;
        }
        else if ((this.chord) && (fretboard.hasNote(this.rootNote)))
        {
            isPlayable = true;
            DebugLog.log("chord right:" + this.rootNote + "，" + NoteStat.toNoteName(this.rootNote));
        }
        else if (isHammerOn())
        {
            if (fretboard.hasNote(this.lowNote))
            {
                isPlayable = true;
                DebugLog.log("single right:" + this.lowNote + "，" + NoteStat.toNoteName(this.lowNote));
            }
        }
        else if (isSlide())
        {
            if (fretboard.hasNote(this.lowNote))
            {
                isPlayable = true;
                DebugLog.log("two right:" + this.lowNote + "，" + NoteStat.toNoteName(this.lowNote));
            }
            else
            {
                // A slide matches on either end of its note range, and after that on any chord
                // note for which canPlay is true.
                if (fretboard.hasNote(this.highNote))
                {
                    return true;
                }
                if (this.chordNotes != null)
                {
                    Iterator noteId = this.chordNotes.iterator();

                    while (noteId.hasNext())
                    {
                        int note = ((Integer) noteId.next()).intValue();

                        if (!(fretboard.canPlay(note)))
                            continue;
                        isPlayable = true;
                        break;
                    }
                }
            }
        }
        else
        {
            // A null notes array leaves the result false.
            if (this.notes != null)
            {
                for (int myNote : this.notes)
                {
                    if (!(fretboard.hasNote(myNote)))
                        continue;
                    isPlayable = true;
                    DebugLog.log("chord right:" + this.lowNote + "，" + NoteStat.toNoteName(this.lowNote));

                    break;
                }
            }
        }
        return isPlayable;
    }


    public void setHeight(float height)
    {
        this.height = height;
    }

    public void setDurationMs(int durationMs)
    {
        this.durationMs = durationMs;
    }

    public void setCandidates(List<Integer> candidates)
    {
        this.candidates = candidates;
    }

    public void setBent(boolean bent)
    {
        this.bent = bent;
    }

    public boolean isBent()
    {
        return bent;
    }

    public int getDurationMs()
    {
        return durationMs;
    }

    public void setXOffset(float xOffset)
    {
        this.xOffset = xOffset;
    }

    public void setHasMultiVoice(boolean multiVoice)
    {
        this.multiVoice = multiVoice;
    }

    public void setMeasureIndex(int measureIndex)
    {
        this.measureIndex = measureIndex;
    }

    public int getMeasureIndex()
    {
        return measureIndex;
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
    }

    public void setStopped(boolean stopped)
    {
        this.stopped = stopped;
    }

    public void setVoice(int voice)
    {
        this.voice = voice;
    }

    public List<Integer> getCandidates()
    {
        return this.candidates;
    }

    public void setSlide(boolean slide)
    {
        this.slide = slide;
    }

    public void setLowNote(int lowNote)
    {
        this.lowNote = lowNote;
    }

    public boolean hasMultiVoice()
    {
        return this.multiVoice;
    }

    public void setDampened(boolean dampened)
    {
        this.dampened = dampened;
    }

    public void setHighNote(int highNote)
    {
        this.highNote = highNote;
    }

    public int[] getNotes()
    {
        return this.notes;
    }

    public void setHammerOn(boolean hammerOn)
    {
        this.hammerOn = hammerOn;
    }

    public void setCurrentString(int currentString)
    {
        this.currentString = currentString;
    }

    public void setBarre(boolean barre)
    {
        this.barre = barre;
    }

    public boolean isStopped()
    {
        return this.stopped;
    }

    /**
     * Returns the change in toneDegree from the current string to the target, then makes the
     * target current; for example from string 4 (degree -1) to string 1 (degree 1) it returns 2,
     * and from string 6 (degree 0) to string 3 it returns 1.
     */
    public int moveTo(int string)
    {
        int result = toneDegree(string) - toneDegree(this.currentString);
        this.currentString = string;
        return result;
    }

    public int getLowNote()
    {
        return this.lowNote;
    }

    /**
     * Maps strings 1, 2, 3 and 5 to 1 and string 4 to -1; every other value, including 6, 0 and
     * negatives, maps to 0.
     */
    public int toneDegree(int string)
    {
        return ((string == 1) || (string == 3) || (string == 5) || (string == 2)) ? 1 : ((string == 4) ? -1 : 0);
    }

    public int getHighNote()
    {
        return this.highNote;
    }

    public void setPositionIndex(int index)
    {
        this.index = index;
    }

    public boolean isSlide()
    {
        return this.slide;
    }

    public void setNoteIndex(int noteIndex)
    {
        this.noteIndex = noteIndex;
    }

    public boolean isDampened()
    {
        return this.dampened;
    }

    public void setLengthLevel(int lengthLevel)
    {
        this.lengthLevel = lengthLevel;
    }

    public boolean isHammerOn()
    {
        return this.hammerOn;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public int getCurrentString()
    {
        return this.currentString;
    }

    public int getIndex()
    {
        return this.index;
    }

    public float getWidth()
    {
        return this.width;
    }

    public float getHeight()
    {
        return this.height;
    }

    public int getNoteIndex()
    {
        return this.noteIndex;
    }

    public int getLengthLevel()
    {
        return this.lengthLevel;
    }

    public boolean isBarre()
    {
        return this.barre;
    }

    public int getDuration()
    {
        return this.duration;
    }

    public float getXOffset()
    {
        return this.xOffset;
    }

    public float getProgress()
    {
        return this.progress;
    }

    /**
     * Reflects the last setCurrentString or moveTo call.
     */
    public boolean isOnFirstString()
    {
        return this.currentString == 1;
    }

    public boolean isOnFourthString()
    {
        return this.currentString == 4;
    }




}
