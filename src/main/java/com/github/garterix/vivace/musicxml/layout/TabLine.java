/*
 * Draws one string line of a tab staff, either as a single straight segment or, when grouped, as
 * segments broken around the fret numbers written on that string. The grouped path reads the
 * measure at `staffIndex` from the default part and the renderer's fingering positions for the
 * same index. For each position it looks for fret numbers on string `stringIndex + 1` among the
 * preceding grace notes, following other-voice notes, the note itself and its following chord
 * notes. Each number found cuts a gap of half its measured text width plus a fixed pad on each
 * side, and `x0` carries the start of the next segment, so positions must be ordered left to
 * right.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;

import java.util.List;

public class TabLine {

    private TabStaffLayout context;

    /**
     * These style fields are copied onto the paint by `applyPaint`.
     */
    private float strokeWidth;
    private int color;
    private boolean antiAlias;
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private boolean enabled;
    private boolean grouped;
    /**
     * Indexes both the default part's measures and the renderer's measures, which must therefore
     * line up.
     */
    private int staffIndex;
    /**
     * Zero-based, while the note's technical string number is compared as `stringIndex + 1`.
     */
    private int stringIndex;

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setStringIndex(int stringIndex) {
        this.stringIndex = stringIndex;
    }

    public void draw(Canvas canvas, Paint paint) {
        // When not enabled, the paint keeps whatever stroke and color earlier drawing left on it.
        if(isEnabled()){
            applyPaint(paint);
        }
        if(grouped){
            // Get music xml measure data and notes
            Measure measure = context.getDefaultPart().getMeasures().get(staffIndex);
            List<ChordFingering> positions = context.getRenderer().getMeasures().get(staffIndex).getNotes();
            List<Note> notes = measure.getNotes();
            int noteCount = notes.size();
            // `x0` is where the next segment starts and `x1` where it ends; both begin at the line
            // start.
            float x0 = startX, x1 = startX;
            for(ChordFingering position: positions){
                String fretNumber = null;
                int fret = -1;
                // The note index is used as an index into the measure's notes, so it must be
                // within the note list.
                Note note = notes.get(position.getNoteIndex());
                // first - look for previous grace notes with fingering
                if(position.getNoteIndex() > 0){
                    // Counts the run of consecutive grace notes directly before the position. For
                    // note index 5 with graces at 4 and 3 and a plain note at 2, count starts at
                    // 1, offset 3 raises it to 2, and offset 2 stops the loop.
                    Note prevNote = notes.get(position.getNoteIndex() - 1);
                    if(prevNote.getGrace() != null){
                        int count = 1;
                        int offset = position.getNoteIndex() - 2;
                        while(offset >= 0){
                            Note item = notes.get(offset);
                            if(item.getGrace() != null){
                                count++;
                                offset--;
                            } else {
                                break;
                            }
                        }
                        for(int i = 0; i < count; i++){
                            // walk the grace notes from the earliest one
                            Note graceNote = notes.get(position.getNoteIndex() - (count-i));
                            if(graceNote.getNotations() != null && graceNote.getNotations().getTechnical() != null && graceNote.getNotations().getTechnical().getString() == stringIndex + 1){
                                fret = graceNote.getNotations().getTechnical().getFret();
                                if(fret >= 0){
                                    fretNumber = Integer.toString(fret);
                                    paint.setTypeface(null);
                                    paint.setTextSize(context.getNoteHeight() * 7 / 9);
                                    float digitWidth = paint.measureText(fretNumber);
                                    // Grace frets are measured at 7/9 of the note height and
                                    // shifted left one noteX per step from the main note; with two
                                    // graces the earlier one sits two noteX left and the later one
                                    // one noteX left.
                                    x1 = position.getXOffset() - context.getNoteX() * (count-i) - digitWidth / 2 - 2.123f;
                                    canvas.drawLine(x0, startY, x1, endY, paint);
                                    x0 = position.getXOffset() - context.getNoteX() * (count-i) + digitWidth / 2 + 2.123f;
                                    // `fret` is reset so a grace note's fret is not mistaken for
                                    // the main note's fret further down.
                                    fret = -1;
                                }
                            }
                        }
                    }
                }
                // second - look ahead through the following notes
                if(position.hasMultiVoice() && position.getNoteIndex() < noteCount -1){
                    for(int i = position.getNoteIndex() + 1; i < noteCount; i++){
                        Note other = notes.get(i);
                        // Stops at the first following non-chord note in voice 1 and skips chord
                        // notes in voice 1, so every note in voice 2 or higher up to that point is
                        // examined.
                        if(!other.isChord() || other.getVoice() >= 2){
                            if(!other.isChord() && other.getVoice() < 2){
                                break;
                            }
                            if(other.getNotations() != null && other.getNotations().getTechnical() != null && other.getNotations().getTechnical().getString() == stringIndex + 1){
                                fret = other.getNotations().getTechnical().getFret();
                                if(fret >= 0){
                                    fretNumber = Integer.toString(fret);
                                    paint.setTypeface(null);
                                    paint.setTextSize(context.getNoteHeight() * 7 / 9);
                                    float digitWidth = paint.measureText(fretNumber);
                                    // A fret from another voice cuts its gap one noteX left of the
                                    // position.
                                    x1 = position.getXOffset() - context.getNoteX() - digitWidth / 2 - 2.123f;
                                    canvas.drawLine(x0, startY, x1, endY, paint);
                                    x0 = position.getXOffset() - context.getNoteX() + digitWidth / 2 + 2.123f;
                                    fret = -1;
                                }
                            }
                        }
                    }
                }
                // third - ordinary case, look for the real deal
                if(note.getNotations() != null && note.getNotations().getTechnical() != null && note.getNotations().getTechnical().getString() == stringIndex + 1){
                    fret = note.getNotations().getTechnical().getFret();
                } else {
                    // look for following chord notes
                    int offset = position.getNoteIndex() + 1;
                    while(offset < noteCount){
                        Note chordNote = notes.get(offset);
                        if(chordNote.isChord()){
                            note = chordNote;
                            if(note.getNotations() != null && note.getNotations().getTechnical() != null && note.getNotations().getTechnical().getString() == stringIndex + 1){
                                fret = note.getNotations().getTechnical().getFret();
                                break;
                            }
                            offset++;
                        } else {
                            break;
                        }
                    }
                }
                // A negative fret cuts no gap, so the line runs through that position.
                if(fret >= 0){
                    fretNumber = Integer.toString(fret);
                    // A harmonic is shown wrapped in angle brackets, which widens the
                    // gap cut from the line.
                    if(note.getNotations() != null && note.getNotations().getTechnical() != null && note.getNotations().getTechnical().getHarmonic() != null){
                        fretNumber = "<" + fretNumber + ">";
                    }
                    paint.setTypeface(null);
                    // The main fret is measured at the full note height, larger than the 7/9 used
                    // for grace and other-voice frets.
                    paint.setTextSize(context.getNoteHeight());
                    float digitWidth = paint.measureText(fretNumber);
                    // With a digit width of 10 at x offset 100, the segment ends at 92.877 and the
                    // next one starts at 107.123.
                    x1 = position.getXOffset() - digitWidth / 2 - 2.123f;
                    canvas.drawLine(x0, startY, x1, endY, paint);
                    x0 = position.getXOffset() + digitWidth / 2 + 2.123f;
                }
            }
            // Closes the line from the last gap to endX; with no frets found this is the whole
            // line from startX.
            x1 = endX;
            canvas.drawLine(x0, startY, x1, endY, paint);
        } else {
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
    }

    public void applyPaint(Paint paint) {
        paint.setAntiAlias(antiAlias);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    public void setContext(TabStaffLayout context) {
        this.context = context;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setStaffIndex(int staffIndex) {
        this.staffIndex = staffIndex;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
