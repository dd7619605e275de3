/*
 * Draws one measure of a part in standard notation on an Android Canvas, over a TabMeasure whose
 * bounds and note columns the layout's renderer has already computed. init must run before draw.
 * It binds the measure and its layout measure by index, computes the staff lines and pitch
 * offsets, and calls loadMeasure to settle the key, share beams across chord notes, swap in a
 * linked part's measure and fill in missing accidentals. draw walks the notes, maps each to a
 * ChordFingering column, stores head extremes on that column, and draws heads, stems, beams,
 * tuplets, slurs, ties, arpeggios, barlines and endings. Both steps write back into Note and
 * ChordFingering objects.
 */
package com.github.garterix.vivace.musicxml.model.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.garterix.vivace.musicxml.font.Glyphs;
import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.BarlineParser;
import com.github.garterix.vivace.musicxml.model.Key;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.NumberedNameParser;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.Pitch;
import com.github.garterix.vivace.musicxml.model.StartStopState;

import java.util.List;

/**
 * Holds the drawing state for one measure; every instance field is filled by init, directly or
 * through loadMeasure, before draw reads it.
 */
public class TabLine {

    /**
     * Maps a semitone above C (0 to 11) to a diatonic step index from 0 to 6, with each black key
     * taking the step below it: index 1 gives 0 and index 10 gives 5.
     */
    public static final int[] chromaticToStep = {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
    /**
     * The same mapping with each black key taking the step above it: index 1 gives 1, index 6
     * gives 4 and index 10 gives 6.
     */
    public static final int[] chromaticToStepSharp = {0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6};
    /**
     * True at semitones 1, 3, 6, 8 and 10, which are exactly the positions where the two step
     * tables above disagree.
     */
    public static final boolean[] isBlackKey = {false, true, false, true, false, false, true, false, true, false, true, false};
    /**
     * Fifteen rows of seven integers, in two groups. The first eight rows use only 1 and 3 and the
     * last seven only 1 and 2. Within each group, consecutive rows differ in exactly one entry,
     * which grows by one step.
     */
    public static final int[][] spacingPatterns = {
            {1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 3},

            {1, 1, 3, 1, 1, 1, 3},
            {1, 1, 3, 1, 1, 3, 3},

            {1, 3, 3, 1, 1, 3, 3},
            {1, 3, 3, 1, 3, 3, 3},
            {3, 3, 3, 1, 3, 3, 3},

            {3, 3, 3, 3, 3, 3, 3},
            {1, 1, 1, 2, 1, 1, 1},
            {2, 1, 1, 2, 1, 1, 1},

            {2, 1, 1, 2, 2, 1, 1},
            {2, 2, 1, 2, 2, 1, 1},
            {2, 2, 1, 2, 2, 2, 1},
            {2, 2, 2, 2, 2, 2, 1},
            {2, 2, 2, 2, 2, 2, 2},
    };
    //line offsets
    private float offsetC;
    /**
     * Distances below the top staff line for each step of the base octave, filled by
     * computeLineOffsets. Neighbouring steps are half a line height apart, from C at five line
     * heights up to B at two, so E lands on the bottom line and B on the middle line.
     */
    private float offsetD;
    private float offsetE;
    private float offsetF;
    private float offsetG;
    private float offsetA;
    private float offsetB;
    /**
     * Key in force for this measure, chosen by loadMeasure. When the renderer keeps accidental
     * arrays per key, this key selects which array getKeyAccidentals returns.
     */
    private Key keySignature;
    /**
     * Source of sizes, colours, typeface and the renderer. init sets it before loadMeasure, which
     * reads the renderer and key names through it.
     */
    private TabStaffLayout style;
    /**
     * Layout measure at the same index as measure. Its bounds frame the drawing and its ordered
     * columns give the X of each regular note. draw stores each column's largest head Y as its
     * height and its smallest head Y as its width.
     */
    private TabMeasure staff;
    /**
     * noteY shifts a note 3.5 line heights for each octave it lies away from this octave, downward
     * for lower octaves.
     */
    private int baseOctave;
    /**
     * Y of the five staff lines, index 0 at the top and 4 at the bottom, one line height apart.
     * draw uses entries 0 and 4 as the limits beyond which ledger lines start.
     */
    private float[] staffLineY;
    /**
     * Alteration currently in effect for each entry of the key accidental array. loadMeasure seeds
     * it from the key, and resolveAccidental updates it as notes change it within the measure.
     */
    private int[] stepAlterations;
    /**
     * loadMeasure resets this to seven false entries whenever it fills in accidentals.
     */
    private boolean[] accidentalApplied;
    /**
     * Notes being drawn. loadMeasure may replace the part's own measure with the linked part's
     * measure at the same index.
     */
    private Measure measure;
    /**
     * Indexes both the part's measures and the renderer's layout measures, so the two lists must
     * line up.
     */
    private int measureIndex;

    /**
     * Returns the accidental a note needs given what is already in effect: 0 for none, 1 natural,
     * 2 sharp, 3 flat. Only steps present in the key accidental array are checked. The first entry
     * with the note's step is compared with its tracked alteration, and a difference both records
     * the new alteration and yields a mark. Example with an F entry seeded to 1: an F with alter 0
     * gives 1 and stores 0, a second F natural then gives 0, and a later F with alter 1 gives 2.
     */
    private int resolveAccidental(Note note) {
        int accidental = 0;
        Pitch[] keyElements = getKeyAccidentals();
        for (int i = 0, keyElementsLength = keyElements.length; i < keyElementsLength; i++) {
            Pitch element = keyElements[i];
            if (note.getPitch().getStep().equals(element.getStep())) {
                if (stepAlterations[i] != note.getPitch().getAlter()) {
                    stepAlterations[i] = note.getPitch().getAlter();

                    // 2 = sharp, 3 = flat, 1 = natural
                    accidental = note.getPitch().getAlter() > 0 ? 2 : note.getPitch().getAlter() < 0 ? 3 : 1;
                }
                // The break stops at the first matching entry, so a step listed twice in the key
                // array is tracked only through its first slot.
                break;
            }
        }
        return accidental;
    }

    /**
     * Fills the seven step offsets from the line height. C, E, G and B sit at whole multiples (5,
     * 4, 3 and 2 line heights below the top line). D, F and A each sit half a line above the step
     * below them. With a line height of 10, C is at 50, D at 45, E at 40 and B at 20.
     */
    private void computeLineOffsets() {
        offsetC = style.getLineH() * 5;
        offsetD = offsetC - style.getLineH() / 2;
        offsetE = style.getLineH() * 4;
        offsetF = offsetE - style.getLineH() / 2;
        offsetG = style.getLineH() * 3;
        offsetA = offsetG - style.getLineH() / 2;
        offsetB = style.getLineH() * 2;

    }

    /**
     * Draws a filled crescent from start to end. Both ends are first moved 3/8 line height in the
     * chosen direction. The outer edge is a quadratic curve through a central control point bowed
     * by controlYOffset. The return edge uses a control point a further 3/8 line height along, so
     * the thickest part is half of that, 3/16 line height. A true isUp adds to Y, which on a
     * Canvas moves the curve downward. The paint is left in fill style with the line colour.
     */
    private void drawSlur(float startX, float startY, float endX, float endY, boolean isUp, Canvas canvas, Paint paint) {

        // Horizontal span of the curve; it sets both the bow height and the size class chosen
        // below.
        float slurSize = endX - startX;

        float startYAdjust = style.getLineH() * 3 / 8;
        float controlYOffset;
        // The span in line heights picks how far the control point bows. Under 2, the bow equals
        // the span; under 4, it is 0.6 of it; under 16, a quarter; beyond that, a fifth. For
        // example, a line height of 10 and a span of 30 give 3, so the bow is 18.
        float ceilSize = slurSize / style.getLineH();
        if (ceilSize < 2) controlYOffset = slurSize;
        else if (ceilSize < 4) controlYOffset = .6f * slurSize;
        else if (ceilSize < 8) controlYOffset = slurSize / 4;
        else if (ceilSize < 16) controlYOffset = slurSize / 4;
        else controlYOffset = slurSize / 5;


        float direction = isUp ? 1 : -1;

        float centralControlX = (startX + endX) / 2;
        float centralControlY = (startY + endY) / 2 + controlYOffset * direction;
        float inferiorControlY = centralControlY + startYAdjust * direction;
        startY = startY + startYAdjust * direction;
        endY = endY + direction * startYAdjust;

        // The path runs out along one curve and back along the other, enclosing the crescent that
        // is then filled. The lineTo targets the current point and adds no length.
        Path path = new Path();
        path.moveTo(startX, startY);
        path.quadTo(centralControlX, centralControlY, endX, endY);

        path.lineTo(endX, endY);
        path.quadTo(centralControlX, inferiorControlY, startX, startY);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.getLineColor());
        canvas.drawPath(path, paint);
    }

    /**
     * Prepares the measure before drawing, in a fixed order: settle the key in force, give
     * beamless chord members the beams of the note that opened their chord, swap in the linked
     * part's measure if there is one, then fill in missing accidentals. style, staff, measure and
     * measureIndex must already be set, as init does before calling it.
     */
    private void loadMeasure(Part part) {

        // Starts from the key in the first measure's attributes; that measure is expected to carry
        // attributes.
        this.keySignature = part.getMeasures().get(0).getAttributes().getKey();
        // The key is tracked only when the renderer keeps accidentals per key. Later key changes,
        // up to and including the measure at the layout's staff reference, replace it, so the last
        // one wins.
        if (this.style.getRenderer().getElementsByPart() != null) {

            //key changes
            for (int i = 0; i < part.getMeasures().size() && i <= this.staff.getStaffRef(); i++) {
                Measure currentMeasure = part.getMeasures().get(i);
                if (currentMeasure.getAttributes() != null && currentMeasure.getAttributes().getKey() != null) {
                    this.keySignature = currentMeasure.getAttributes().getKey();
                }
            }
        }

        this.getKeyFifths();
        // Turned off as soon as any note carries an explicit accidental. In that case the measure
        // is taken as already spelled and nothing is inferred. The test runs on the part's own
        // notes, before any swap to the linked part.
        boolean needsAccidentals = true;
        List<NumberedNameParser> lastBeam = null;
        for (int index = 0; index < this.measure.getNotes().size(); index++) {
            Note note = this.measure.getNotes().get(index);
            // Chord members (isChord true) follow the note that opens their chord. That note's
            // beams are remembered and handed to any following member that has none, since the
            // stem and beam code later reads beams from whichever note ends a chord.
            if (note.isChord() == false) {
                lastBeam = note.getBeams();
            } else if (note.getBeams() == null) {
                note.setBeams(lastBeam);
            }
            if (needsAccidentals) {
                if (note.getAccidental() != null) {
                    needsAccidentals = false;
                }
            }
        }

        // With a linked part, drawing uses the linked part's measure at the same index. Rests of
        // voice 2 and above are copied into it at their positions in the original list. Each
        // copied rest shifts the linked list's later notes right by one.
        if (part.getLinkedPart() != null) {
            Measure lastMeasure = this.measure;
            this.measure = part.getLinkedPart().getMeasures().get(this.measureIndex);
            // copy rests of voices above 1 into the linked part's measure
            for (Note note : lastMeasure.getNotes()) {
                if (note.getRest() != null && note.getVoice() > 1) {
                    int index = lastMeasure.getNotes().indexOf(note);
                    this.measure.getNotes().add(index, note);
                }
            }
        }

        // Fills in accidentals for a measure that had none written. stepAlterations is seeded from
        // the key's own alterations, so notes that match the key get no mark. resolveAccidental
        // then marks only changes as it walks the notes in order. The beam sharing is repeated
        // because the list may now be the linked part's.
        if (needsAccidentals) {
            this.style.initTabKey(true);
            this.accidentalApplied = new boolean[]{false, false, false, false, false, false, false};
            this.stepAlterations = new int[7];
            Pitch[] keyElements = getKeyAccidentals();
            for (int i = 0; i < keyElements.length; i++) {
                this.stepAlterations[i] = keyElements[i].getAlter();
            }

            for (int index = 0; index < this.measure.getNotes().size(); index++) {
                Note note = this.measure.getNotes().get(index);
                if (note.isChord() == false) {
                    lastBeam = note.getBeams();
                } else if (note.getBeams() == null) {
                    note.setBeams(lastBeam);
                }

                // Rests and notes that already have an accidental are skipped. A result of 0
                // leaves the accidental null.
                if (note.getPitch() != null && note.getAccidental() == null) {
                    int accidental = resolveAccidental(note);
                    if (accidental == 1) {
                        note.setAccidental("natural");
                    } else if (accidental == 2) {
                        note.setAccidental("sharp");
                    } else if (accidental == 3) {
                        note.setAccidental("flat");
                    }
                }

            }
        }


    }

    /**
     * Converts a pitch to a Y. It takes the step's offset below the top line, then adds 3.5 line
     * heights (seven half-line steps) per octave of distance from baseOctave. With base octave 4
     * and a line height of 10, E4 lands 40 below the top line, on the bottom line. F5 lands at 35
     * - 35 = 0, on the top line. A step letter outside A to G adds no offset, leaving the top line
     * plus the octave shift.
     */
    private float noteY(Note note) {
        String pitchToDraw = note.getPitch().getStep();
        int octaveToDraw = note.getPitch().getOctave();

        float y = this.staffLineY[0];
        switch (pitchToDraw) {
            case "C":
                y += offsetC;
                break;
            case "D":
                y += offsetD;
                break;
            case "E":
                y += offsetE;
                break;
            case "F":
                y += offsetF;
                break;
            case "G":
                y += offsetG;
                break;
            case "A":
                y += offsetA;
                break;
            case "B":
                y += offsetB;
                break;
        }
        y += ((baseOctave - (octaveToDraw)) * 3.5) * (style.getLineH());
        return y;

    }

    /**
     * Picks the key accidental pitches. It returns the renderer's single array when the renderer
     * keeps none per key, and otherwise the array stored under the name style gives for the
     * current key.
     */
    private Pitch[] getKeyAccidentals() {
        return this.style.getRenderer().getElementsByPart() == null ? this.style.getRenderer().getElements() : this.style.getRenderer().getElementsByPart().get(this.style.getKeyName(this.keySignature));
    }

    /**
     * Folds the key's fifths into one non-negative number: 0 stays 0, a positive count gains 7 and
     * a negative count loses its sign. So 2 gives 9 and -3 gives 3.
     */
    private int getKeyFifths() {
        return keySignature.getFifths() == 0 ? 0 : (keySignature.getFifths() > 0 ? keySignature.getFifths() + 7 : Math.abs(keySignature.getFifths()));
    }

    /**
     * Renders the measure in one pass over its notes, then draws the barline and ending marks; it
     * does nothing until init has set the measure. Regular notes advance elementIndex through the
     * layout columns, so the notes list and the column list must agree in order. Slur, tie and
     * grace-stem state carries from note to note in the locals below. Paint size, typeface,
     * colour, stroke width and style are changed along the way and left as the last step set them.
     */
    public void draw(Canvas canvas, Paint paint) {
        if (this.measure != null) {
            paint.setAntiAlias(true);

            float base = this.staffLineY[0] + this.style.getNoteX() * 6.5f;
            float baseI = this.staffLineY[0] + this.style.getNoteX() * 6f;
            float baseP = this.staffLineY[0] + this.style.getNoteX() * 5.5f;
            // Start point of an open slur; meaningful only while slurStarted is true.
            float slurpStartX = 0;
            float slurpStartY = 0;
            // X where the last tie started in this measure. It stays null until a tie start is
            // seen, which makes a tie stop draw in from the left edge instead.
            Float tieStartX = null;

            boolean slurStarted = false;
            // Side of the open slur: true puts it below the heads (larger Y), false puts it above.
            boolean stemUp = false;
            // Index of the current layout column. It starts at -1 so the first regular note moves
            // it to 0.
            int elementIndex = -1;
            // Baseline Y of the last chord note drawn unshifted, used to spot a chord neighbour
            // close enough to need moving sideways.
            float lastChordY = 0;
            // Stem end shared among the grace notes of one chord; -1 means no grace chord is open.
            float lastBeamY = -1;
            //start staff drawing

            float slurSize = this.style.getLineH() * 3 / 8;
            // Notes are taken in list order. slurSize, 3/8 line height, is the gap left between a
            // head and a slur end, and it also scales slur thickness.
            for (int index = 0; index < this.measure.getNotes().size(); index++) {
                Note note = this.measure.getNotes().get(index);
                // An unpitched note gets a Pitch built from its display step and octave. The Pitch
                // stays on the note, so all later placement goes through noteY alike.
                if (note.getPitch() == null && note.getUnpitched() != null) {
                    note.setPitch(new Pitch());
                    note.getPitch().setStep(note.getUnpitched().getDisplayStep());
                    note.getPitch().setOctave(note.getUnpitched().getDisplayOctave());
                }

                // Grace notes take no column of their own. They are drawn at 2/3 of the regular
                // size, left of the next regular column, with a short stem, flags on the note that
                // ends a grace chord, ledger lines and a possible slur start.
                if (note.getGrace() != null) {
                    String noteGlyph = Glyphs.NOTEHEAD_BLACK;
                    // Short values keep the black head set above; only half and whole change it.
                    switch (note.getNoteType()) {
                        case "64th":
                        case "32nd":
                        case "16th":
                        case "eighth":
                            break;
                        case "quarter":
                            noteGlyph = Glyphs.NOTEHEAD_BLACK;
                            break;
                        case "half":
                            noteGlyph = Glyphs.NOTEHEAD_HALF;
                            break;
                        case "whole":
                            noteGlyph = Glyphs.NOTEHEAD_WHOLE;
                            break;
                    }

                    paint.setTextSize(style.getLineWidth() * 2 / 3);

                    float width = paint.measureText(noteGlyph);
                    float y = noteY(note);

                    //calc grace count
                    int count = 1;
                    // count is how many grace positions remain from this note onward: this note
                    // plus each later non-chord grace note up to the next regular note. Chord
                    // members add nothing, so a grace chord uses one position.
                    for (int nextIndex = index + 1; nextIndex < this.measure.getNotes().size(); nextIndex++) {
                        Note nextNote = this.measure.getNotes().get(nextIndex);
                        if (nextNote.getGrace() == null) break;
                        if (nextNote.isChord() == false) {
                            count++;
                        }
                    }

                    // The next column is elementIndex + 1, since elementIndex still points at the
                    // last regular note; past the last column, the last column is used. Each grace
                    // note sits count noteX units left of it. With a column at 200, noteX 10,
                    // count 3 and a head 8 wide, the first of three grace notes is drawn at 200 -
                    // 30 - 4 = 166 and the last at 186.
                    ChordFingering chord = this.staff.getNotes().get(Math.min(elementIndex + 1, this.staff.getNotes().size() - 1));
                    float noteX = chord.getXOffset() - (style.getNoteX() * (count)) - width / 2;
                    canvas.drawText(noteGlyph, noteX, y, paint);

                    //add stem
                    float stemLength = style.getLineH() * 3.5f * 2 / 3;
                    // Grace stems are 3.5 line heights scaled by the same 2/3, about 2.33 line
                    // heights. They end that far above the head, at the head's right edge for an
                    // up stem and its left edge otherwise.
                    boolean flipX = false;
                    float lineX = !"up".equals(note.getStem()) && !flipX ? noteX : noteX + width;
                    paint.setStrokeWidth(style.getBeatX() * 2 / 3);
                    float beamYPos = "up".equals(note.getStem()) ? y + (-stemLength) : y + (-stemLength);
                    canvas.drawLine("up".equals(note.getStem()) && !flipX ? noteX + width : lineX, y, lineX, beamYPos, paint);

                    // keep the beam end of the previous grace note in the same group unless this one reaches further
                    if (lastBeamY >= 0 && ("up".equals(note.getStem()) ? beamYPos >= lastBeamY : beamYPos <= lastBeamY)) {
                        beamYPos = lastBeamY;
                    }

                    //add flags
                    Note nextNote = index + 1 < this.measure.getNotes().size() ? this.measure.getNotes().get(index + 1) : null;
                    // Flags go on a lone grace note or on the note that ends a grace chord. They
                    // sit at the stem end shared through lastBeamY, set a third of a line height
                    // beyond it. The shared end is then cleared. While the chord continues, this
                    // note's end is stored for the next member.
                    if (nextNote == null || nextNote.isChord() == false) {
                        String flagToDraw = null;
                        switch (note.getNoteType()) {
                            case "eighth":
                                flagToDraw = "up".equals(note.getStem()) ? Glyphs.FLAG_8TH_UP : Glyphs.FLAG_8TH_DOWN;
                                break;
                            case "16th":
                                flagToDraw = "up".equals(note.getStem()) ? Glyphs.FLAG_16TH_UP : Glyphs.FLAG_16TH_DOWN;
                                break;
                            case "32nd":
                                flagToDraw = "up".equals(note.getStem()) ? Glyphs.FLAG_32ND_UP : Glyphs.FLAG_32ND_DOWN;
                                break;
                        }
                        if (flagToDraw != null) {
                            float flagPos = style.getLineH() / 2 * 2f / 3f;
                            if ("up".equals(note.getStem())) {
                                canvas.drawText(flagToDraw, lineX - style.getBeatX() / 2, beamYPos - flagPos, paint);
                            } else {
                                canvas.drawText(flagToDraw, lineX - style.getBeatX() / 2, beamYPos + flagPos, paint);
                            }
                        }
                        lastBeamY = -1;
                    } else {
                        lastBeamY = beamYPos;
                    }

                    //add slurp start
                    if (index > 0 && this.measure.getNotes().get(index - 1).getGrace() == null) {
                        // This grace note follows a regular note, so it opens a slur 3/8 line
                        // height below the head for an up stem, or above it otherwise. The
                        // following note ends its group when the note two ahead is not a chord
                        // member or does not exist. If that following note has notations but no
                        // slur, a stop is placed on it so the slur gets an end.
                        stemUp = "up".equals(note.getStem());
                        slurpStartY = y + (stemUp ? 1 : -1) * slurSize;
                        slurpStartX = noteX + width / 2;
                        slurStarted = true;
                        if ((index + 2) >= this.measure.getNotes().size() || this.measure.getNotes().get(index + 2).isChord() == false) {
                            if (nextNote != null && nextNote.getNotations() != null && nextNote.getNotations().getSlur() == null) {
                                nextNote.getNotations().setSlur(new StartStopState());
                                nextNote.getNotations().getSlur().setStopped(true);
                            }
                        }
                    }


                    //Draw ledger lines when the note is outside the staff
                    if (y < this.staffLineY[0]) {
                        // One ledger line per whole line height between the head and the top line,
                        // so a head 2.5 line heights above the staff gets two. Each line reaches
                        // an eighth of the head width past both edges of the head.
                        int ledgerLiness = (int) ((this.staffLineY[0] - y) / style.getLineH());
                        if (ledgerLiness > 0) {

                            paint.setStrokeWidth(style.getBeatX());
                            float ledgerStart = noteX - width / 8;
                            float ledgerEnd = noteX + 9 * width / 8;

                            for (int i = 1; i <= ledgerLiness; i++) {
                                float ledgerY = staffLineY[0] - style.getLineH() * i;
                                canvas.drawLine(ledgerStart, ledgerY, ledgerEnd, ledgerY, paint);
                            }
                        }
                    }

                    // Same counting below the bottom line, stepping downward from it.
                    if (y > this.staffLineY[4]) {
                        int ledgerLiness = (int) ((y - this.staffLineY[4]) / style.getLineH());
                        if (ledgerLiness > 0) {
                            paint.setStrokeWidth(style.getBeatX());
                            float ledgerStart = noteX - width / 8;
                            float ledgerEnd = noteX + 9 * width / 8;
                            for (int i = 1; i <= ledgerLiness; i++) {
                                float ledgerY = staffLineY[4] + style.getLineH() * i;
                                canvas.drawLine(ledgerStart, ledgerY, ledgerEnd, ledgerY, paint);
                            }
                        }
                    }

                } else {
                    // A non-chord note of voice below 2 opens a new column. Chord members and
                    // higher-voice notes are drawn on the column already current.
                    if (note.isChord() == false && note.getVoice() < 2) elementIndex++;
                    ChordFingering chord = this.staff.getNotes().get(elementIndex);

                    float noteY = 0;
                    String noteGlyph = null;
                    float noteX = chord.getXOffset();
                    float noteWidth = 0;

                    // Typeface and size are set again for every regular note because tuplet
                    // numbers further down switch to the default typeface and the note-height
                    // size.
                    paint.setTypeface(this.style.getTypeface());
                    paint.setTextSize(style.getLineWidth());


                    // Pitched notes take their Y from noteY. A note type other than those listed
                    // keeps the black head.
                    if (note.getRest() == null) {
                        noteY = noteY(note);

                        noteGlyph = Glyphs.NOTEHEAD_BLACK;
                        switch (note.getNoteType()) {
                            case "64th":
                            case "32nd":
                            case "16th":
                            case "eighth":
                            case "quarter":
                                noteGlyph = Glyphs.NOTEHEAD_BLACK;
                                break;
                            case "half":
                                noteGlyph = Glyphs.NOTEHEAD_HALF;
                                break;
                            case "whole":
                                noteGlyph = Glyphs.NOTEHEAD_WHOLE;
                                break;
                        }
                    } else {
                        // A rest with no type gets one from its duration. When the staff line
                        // count is 4, this value equals divisions, one quarter. With divisions 8,
                        // a duration of 2 becomes a 16th, and a duration of 3 also becomes a 16th
                        // because 8 × 3 equals 3 × 8. From 64th to eighth, each level accepts its
                        // plain length or 1.5 times it. Quarter, half and whole must match
                        // exactly. A duration that fits no case keeps a null type.
                        if (note.getNoteType() == null && note.getDuration() != 0) {
                            int measureFullDuration = (this.staff.getLineCount() * this.measure.getAttributes().getDivisions()) / 4;
                            if (measureFullDuration == (note.getDuration() * 16) || measureFullDuration * 3 == (note.getDuration() * 32)) {
                                note.setNoteType("64th");
                            } else if (measureFullDuration == (note.getDuration() * 8) || measureFullDuration * 3 == (note.getDuration() * 16)) {
                                note.setNoteType("32nd");
                            } else if (measureFullDuration == (note.getDuration() * 4) || measureFullDuration * 3 == (note.getDuration() * 8)) {
                                note.setNoteType("16th");
                            } else if (measureFullDuration == (note.getDuration() * 2) || measureFullDuration * 3 == (note.getDuration() * 4)) {
                                note.setNoteType("eighth");
                            } else if (note.getDuration() == measureFullDuration) {
                                note.setNoteType("quarter");
                            } else if (note.getDuration() == measureFullDuration * 2) {
                                note.setNoteType("half");
                            } else if (note.getDuration() == measureFullDuration * 4) {
                                note.setNoteType("whole");
                            }
                        }
                        // Only rests of voice below 2 get a glyph, so rests of higher voices are
                        // not drawn. 64th and 32nd rests sit on the top line, the half rest on the
                        // middle line, and the rest on the second line.
                        if (note.getNoteType() != null && note.getVoice() < 2) {
                            switch (note.getNoteType()) {
                                case "64th":
                                    noteGlyph = Glyphs.REST_64TH;
                                    noteY = staffLineY[0];
                                    break;
                                case "32nd":
                                    noteGlyph = Glyphs.REST_32ND;
                                    noteY = staffLineY[0];
                                    break;
                                case "16th":
                                    noteGlyph = Glyphs.REST_16TH;
                                    noteY = staffLineY[1];
                                    break;
                                case "eighth":
                                    noteGlyph = Glyphs.REST_8TH;
                                    noteY = staffLineY[1];
                                    break;
                                case "quarter":
                                    noteY = staffLineY[1];
                                    noteGlyph = Glyphs.REST_QUARTER;
                                    break;
                                case "half":
                                    noteGlyph = Glyphs.REST_HALF;
                                    noteY = staffLineY[2];
                                    break;
                                case "whole":
                                    noteGlyph = Glyphs.REST_WHOLE;
                                    noteY = staffLineY[1];
                                    break;
                            }
                        }
                    }


                    // Everything in this block needs a glyph. A note without one still reaches the
                    // tie and arpeggio code after it.
                    if (noteGlyph != null) {

                        // Any notehead value swaps in the special head glyph, whatever the type.
                        if (note.getNotehead() != null) {
                            noteGlyph = Glyphs.NOTEHEAD_SPECIAL;
                        }

                        //Draw the note
                        int color = style.getLineColor();

                        // Barre columns colour each head by the column's current string, 1 to 5,
                        // with its own colour for each string. Other strings and non-barre columns
                        // use the line colour.
                        if (chord.isBarre()) {
                            if (chord.getCurrentString() == 1) color = 0xFF006400;
                            else if (chord.getCurrentString() == 2) color = 0xFF90EE90;
                            else if (chord.getCurrentString() == 3) color = 0xFFFFA500;
                            else if (chord.getCurrentString() == 4) color = 0xFF8B0000;
                            else if (chord.getCurrentString() == 5) color = 0xFF00FFFF;
                        }
                        paint.setColor(color);


                        // Width is measured at full head size, before any accidental shrinks the
                        // text.
                        noteWidth = paint.measureText(noteGlyph);
                        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                        // baseline that centres the glyph vertically on noteY
                        float textY = noteY - (fontMetrics.top + fontMetrics.bottom) / 2;

                        //actually draw the note
                        float drawX = noteX - noteWidth / 2;
                        // A chord member whose baseline lies less than one line height (minus one)
                        // from the last unshifted head would collide with it. It moves one head
                        // width to the right for an up stem, or one to the left otherwise. Other
                        // notes stay centred and become the new reference. With a line height of
                        // 10, heads 5 apart shift and heads 10 apart do not.
                        if (note.isChord() && Math.abs(textY - lastChordY) < style.getLineH() - 1) {
                            if ("up".equals(note.getStem())) {
                                drawX = noteX + noteWidth / 2;
                            } else {
                                drawX = noteX - 3 * noteWidth / 2;
                            }
                        } else {
                            drawX = noteX - noteWidth / 2;
                            lastChordY = textY;
                        }

                        // Left edge of the unshifted head. Accidentals, ledger lines and plain
                        // stems are placed from it even when the head itself was moved.
                        float lastNoteX = noteX - noteWidth / 2;
                        canvas.drawText(noteGlyph, drawX, textY, paint);


                        //write note text
                        if (note.getNotations() != null && note.getNotations().getTechnical() != null) {
                            // Technical text is centred on the column, half a line height below
                            // the head, or above it when the stem is set to something other than
                            // up.
                            String text = note.getNotations().getTechnical().getText();
                            if (text != null) {
                                float textWidth = paint.measureText(text);
                                if (text != null) {
                                    boolean isUpStem = true;
                                    if (note.getStem() != null && "up".equals(note.getStem()) == false) {
                                        isUpStem = false;
                                    }
                                    canvas.drawText(text, noteX - textWidth / 2, noteY + (isUpStem ? 1 : -1) * style.getLineH() / 2, paint);
                                }
                            }
                        }

                        //add accidental
                        if (note.getAccidental() != null) {
                            String accGlyph = null;
                            if ("sharp".equals(note.getAccidental())) accGlyph = Glyphs.ACCIDENTAL_SHARP;
                            else if ("flat".equals(note.getAccidental())) accGlyph = Glyphs.ACCIDENTAL_FLAT;
                            else if ("natural".equals(note.getAccidental())) accGlyph = Glyphs.ACCIDENTAL_NATURAL;
                            // Accidentals are drawn at 21/32 of the head size, immediately left of
                            // the head. The size is then restored for the following glyphs. Values
                            // other than sharp, flat and natural have no glyph and draw nothing.
                            if (accGlyph != null) {
                                paint.setTextSize(style.getLineWidth() * 21 / 32);
                                canvas.drawText(accGlyph, lastNoteX - paint.measureText(accGlyph), textY, paint);
                                paint.setTextSize(style.getLineWidth());
                            }
                        }

                        // The dot goes a quarter dot width past the right edge of the drawn head.
                        // If the head measured zero wide, the dot goes two dot widths past the
                        // unshifted left edge instead. Dots on an eighth rest drop half a line
                        // height, and dots on other rests rise by the same amount.
                        if (note.getDot() != null) {
                            String dotText = Glyphs.AUGMENTATION_DOT;
                            float time = paint.measureText(dotText);
                            float timeX = drawX + noteWidth + time / 4;
                            if (noteWidth == 0) timeX = lastNoteX + time * 2;
                            float dotY = textY;
                            if (note.getRest() != null) {
                                if (Glyphs.REST_8TH.equals(noteGlyph)) {
                                    dotY += style.getLineH() / 2;
                                } else dotY -= style.getLineH() / 2;
                            }
                            canvas.drawText(dotText, timeX, dotY, paint);
                        }

                        // The column's height keeps the largest head Y seen and its width the
                        // smallest. Any non-chord note resets both, including a higher-voice note
                        // that shares the column, and chord members widen them. Stems, beams,
                        // ledger lines and slurs read both once the chord is complete.
                        if (note.isChord() == false) {
                            chord.setHeight(noteY);
                            chord.setWidth(noteY);
                        } else {
                            if (noteY > chord.getHeight()) {
                                chord.setHeight(noteY);
                            }
                            if (noteY < chord.getWidth()) {
                                chord.setWidth(noteY);
                            }
                        }

                        // Ledger lines, stems, beams, tuplets and slurs are drawn once per chord,
                        // at the last note of the column's chord, when the extremes are final.
                        // Rests skip this block.
                        if (note.getRest() == null && ((index + 1) < this.measure.getNotes().size() == false || this.measure.getNotes().get(index + 1).isChord() == false)) {

                            // Ledger lines cover the whole chord, counted as for grace notes:
                            // lines above from its top head, lines below from its bottom head.
                            if (chord.getWidth() < staffLineY[0]) {
                                int ledgerLiness = (int) ((this.staffLineY[0] - chord.getWidth()) / style.getLineH());
                                if (ledgerLiness > 0) {
                                    paint.setStrokeWidth(style.getBeatX());
                                    float ledgerStart = lastNoteX - noteWidth / 8;
                                    float ledgerEnd = lastNoteX + 9 * noteWidth / 8;
                                    for (int i = 1; i <= ledgerLiness; i++) {
                                        float ledgerY = staffLineY[0] - style.getLineH() * i;
                                        canvas.drawLine(ledgerStart, ledgerY, ledgerEnd, ledgerY, paint);
                                    }
                                }
                            }

                            if (chord.getHeight() > this.staffLineY[4]) {
                                int ledgerLiness = (int) ((chord.getHeight() - this.staffLineY[4]) / style.getLineH());
                                if (ledgerLiness > 0) {
                                    paint.setStrokeWidth(style.getBeatX());
                                    float ledgerStart = lastNoteX - noteWidth / 8;
                                    float ledgerEnd = lastNoteX + 9 * noteWidth / 8;
                                    for (int i = 1; i <= ledgerLiness; i++) {
                                        float ledgerY = staffLineY[4] + style.getLineH() * i;
                                        canvas.drawLine(ledgerStart, ledgerY, ledgerEnd, ledgerY, paint);
                                    }
                                }
                            }

                            //stems and beams
                            float currentY = style.getLineH() * 3.5f;
                            // Unbeamed notes get a plain stem. A beamed note gets nothing here
                            // unless its level-1 beam ends, because the whole group, stems
                            // included, is drawn at its last note. If no earlier column with a
                            // level-1 begin is found, the end note falls back to a plain stem.
                            boolean drawStem = note.getBeams() == null;

                            if (!drawStem) {
                                boolean higherVoice = note.getVoice() > 1;
                                // the beam group is drawn when its first-level beam ends at this note
                                boolean beamEnds = false;
                                for (NumberedNameParser beam : note.getBeams()) {
                                    if (beam.getNumber() == 1) {
                                        beamEnds = beam.getName().equals("end");
                                        break;
                                    }
                                }

                                if (beamEnds) {

                                    // The search starts at the column before this one. stemY is
                                    // this column's head nearest the beam: the smallest Y for up
                                    // stems, the largest for down stems. minY or maxY collect the
                                    // most extreme such head across the group.
                                    int index2 = elementIndex - 1;

                                    boolean isUpStem = "up".equals(note.getStem());

                                    float stemX = chord.getXOffset();
                                    float w = style.getLineH();
                                    float stemY = isUpStem ? chord.getWidth() : chord.getHeight();
                                    float maxY = isUpStem ? chord.getWidth() : chord.getHeight();
                                    float minY = isUpStem ? chord.getWidth() : chord.getHeight();
                                    boolean unfinishedBeam = false;

                                    // Walks back through the earlier columns to the one whose
                                    // level-1 beam begins, tracking the highest head for up stems
                                    // or the lowest for down stems. For higher voices, only multi-voice
                                    // columns count.
                                    while (index2 >= 0) {
                                        ChordFingering lastChord = this.staff.getNotes().get(index2);
                                        if (!higherVoice || lastChord.hasMultiVoice()) {
                                            if (isUpStem) {
                                                if (lastChord.getWidth() < minY) {
                                                    minY = lastChord.getWidth();
                                                }
                                            } else {
                                                if (lastChord.getHeight() > maxY) {
                                                    maxY = lastChord.getHeight();
                                                }
                                            }

                                            // A column's note index points at the note that opened
                                            // that column.
                                            Note lastChordNote = this.measure.getNotes().get(lastChord.getNoteIndex());
                                            // For a higher voice, the scan moves forward through
                                            // the column's chord members and the higher-voice
                                            // notes after them to the first note above voice 1.
                                            // Reaching the next voice-1 note that opens a chord,
                                            // or the end of the list, means the column has no such
                                            // note, so it is skipped.
                                            if (higherVoice) {
                                                for (int i = lastChord.getNoteIndex(); ; i++) {
                                                    if (i >= this.measure.getNotes().size()) {
                                                        lastChordNote = null;
                                                        break;
                                                    }
                                                    lastChordNote = this.measure.getNotes().get(i);
                                                    if (lastChordNote.isChord() || i == lastChord.getNoteIndex() || lastChordNote.getVoice() >= 2) {
                                                        if (lastChordNote.getVoice() > 1) {
                                                            break;
                                                        }
                                                    } else {
                                                        lastChordNote = null;
                                                        break;
                                                    }
                                                }
                                                if (lastChordNote == null) {
                                                    index2--;
                                                    continue;
                                                }
                                            }


                                            // Columns whose note has no beams, or no level-1
                                            // begin, are passed over and the search continues
                                            // further back.
                                            if (lastChordNote.getBeams() != null && lastChordNote.getBeams().size() > 0) {

                                                boolean foundBegin = false;
                                                for (NumberedNameParser beam : lastChordNote.getBeams()) {
                                                    if (beam.getNumber() == 1 && "begin".equals(beam.getName())) {
                                                        foundBegin = true;
                                                        break;
                                                    }
                                                }
                                                if (foundBegin) {
                                                    float lastNoteY = isUpStem ? lastChord.getWidth() : lastChord.getHeight();
                                                    int elementDiff = (int) Math.abs((lastNoteY - stemY) / style.getLineH());

                                                    float slope;

                                                    // The beam slope follows the two end heads but is
                                                    // held to one line height of rise over the group.
                                                    // With ends 40 apart horizontally, a line height of
                                                    // 10, and heads at Y 100 then 70, the difference of
                                                    // 30 exceeds 10. The slope becomes 10/40 = 0.25,
                                                    // negated to -0.25 because the end is higher.
                                                    if (Math.abs(lastNoteY - stemY) > style.getLineH()) {
                                                        slope = style.getLineH() / (chord.getXOffset() - lastChord.getXOffset());
                                                        if (stemY < lastNoteY) {
                                                            slope = -slope;
                                                        }
                                                    } else {
                                                        slope = (stemY - lastNoteY) / (chord.getXOffset() - lastChord.getXOffset());
                                                    }

                                                    // direction is +1 for up stems. noteCorrection puts
                                                    // stems on the right edge of heads for up stems and
                                                    // on the left edge for down stems.
                                                    float direction = isUpStem ? 1 : -1;
                                                    float noteCorrection = isUpStem ? noteWidth / 2 : -noteWidth / 2;
                                                    float beamY;

                                                    // The beam is pinned 4.5 line heights (stem length
                                                    // plus one) beyond one end's head. For up stems,
                                                    // that is the last column when the slope is negative
                                                    // and the first otherwise; down stems do the
                                                    // reverse. If the group's extreme head lies no more
                                                    // than a stem length beyond the pinned head, the
                                                    // pinned head sets the height. Example: up stems,
                                                    // pinned head at Y 100, group top at 80, line height
                                                    // 10: 20 is not over 35, so beamY = 100 - 45 = 55.
                                                    if (isUpStem) {
                                                        if (slope < 0) {
                                                            stemX = chord.getXOffset() + noteWidth;
                                                            if (!(chord.getWidth() - minY > currentY)) {
                                                                minY = chord.getWidth();
                                                            }
                                                            beamY = minY - currentY - style.getLineH();
                                                        } else {
                                                            stemX = lastChord.getXOffset() + noteWidth;
                                                            if (!(lastChord.getWidth() - minY > currentY)) {
                                                                minY = lastChord.getWidth();
                                                            }
                                                            beamY = minY - currentY - style.getLineH();
                                                        }


                                                    } else {
                                                        if (slope < 0) {
                                                            stemX = lastChord.getXOffset();
                                                            if (!(maxY - lastChord.getHeight() > currentY)) {
                                                                maxY = lastChord.getHeight();
                                                            }
                                                            beamY = maxY + currentY + style.getLineH();
                                                        } else {
                                                            stemX = chord.getXOffset();
                                                            if (!(maxY - chord.getHeight() > currentY)) {
                                                                maxY = chord.getHeight();
                                                            }
                                                            beamY = maxY + currentY + style.getLineH();
                                                        }

                                                    }


                                                    paint.setStrokeWidth(style.getBeatX());
                                                    Path path = new Path();
                                                    // offsetY steps between beam levels by one line
                                                    // height toward the heads. beamLine is the beam
                                                    // thickness, half a line height, with the same sign.
                                                    // Level n sits n - 1 steps from the level-1 line,
                                                    // whose Y at any X is beamY plus slope times the
                                                    // distance from stemX.
                                                    float offsetY = style.getLineH() * direction;
                                                    float beamLine = offsetY / 2;

                                                    // Visits every column from the group's first to this
                                                    // one. Each gets a stem from the head farthest from
                                                    // the beam to the beam line, then that column's beam
                                                    // segments.
                                                    for (int index3 = index2; index3 <= elementIndex; index3++) {

                                                        ChordFingering c = this.staff.getNotes().get(index3);
                                                        float baseY = isUpStem ? c.getHeight() : c.getWidth();
                                                        float baseX = c.getXOffset() + noteCorrection;
                                                        float drawY = beamY + (baseX - stemX) * slope;

                                                        canvas.drawLine(baseX, baseY, baseX, drawY, paint);

                                                        Note c_note = this.measure.getNotes().get(c.getNoteIndex());
                                                        if (higherVoice) {
                                                            if (c.hasMultiVoice() == false) {
                                                                continue;
                                                            }
                                                            for (int i = c.getNoteIndex(); ; i++) {
                                                                if (i >= this.measure.getNotes().size()) {
                                                                    c_note = null;
                                                                    break;
                                                                }
                                                                c_note = this.measure.getNotes().get(i);
                                                                if (c_note.isChord() || i == c.getNoteIndex() || c_note.getVoice() >= 2) {
                                                                    if (c_note.getVoice() > 1) {
                                                                        break;
                                                                    }
                                                                } else {
                                                                    c_note = null;
                                                                    break;
                                                                }
                                                            }
                                                            if (c_note == null) {
                                                                continue;
                                                            }
                                                        }

                                                        // A column whose note has no beams gets its stem but
                                                        // no segments.
                                                        if (c_note.getBeams() != null) {

                                                            beamLoop:
                                                            for (NumberedNameParser beam : c_note.getBeams()) {
                                                                int id = beam.getNumber();
                                                                // A begin starts a segment that runs to the first
                                                                // later column in the group whose note ends the same
                                                                // beam number. The segment is a parallelogram one
                                                                // beam thickness deep. Once it is drawn, continue
                                                                // beamLoop moves to this note's next beam entry. For
                                                                // a higher voice, the end search also needs the
                                                                // found note's first beam entry to be an end.
                                                                if ("begin".equals(beam.getName())) {
                                                                    for (int index4 = index3; index4 <= elementIndex; index4++) {
                                                                        ChordFingering c2 = this.staff.getNotes().get(index4);
                                                                        Note c2_note = this.measure.getNotes().get(c2.getNoteIndex());
                                                                        if (higherVoice) {
                                                                            if (c2.hasMultiVoice() == false) {
                                                                                continue;
                                                                            }
                                                                            for (int i = c2.getNoteIndex(); ; i++) {
                                                                                if (i >= this.measure.getNotes().size()) {
                                                                                    c2_note = null;
                                                                                    break;
                                                                                }
                                                                                c2_note = this.measure.getNotes().get(i);
                                                                                if (c2_note.isChord() || i == c2.getNoteIndex() || c2_note.getVoice() >= 2) {
                                                                                    if (c2_note.getVoice() > 1 && c2_note.getBeams() != null && "end".equals(c2_note.getBeams().get(0).getName())) {
                                                                                        break;
                                                                                    }
                                                                                } else {
                                                                                    c2_note = null;
                                                                                    break;
                                                                                }
                                                                            }
                                                                            if (c2_note == null) {
                                                                                continue;
                                                                            }

                                                                        }
                                                                        if (c2_note.getBeams() != null) {
                                                                            for (NumberedNameParser beam2 : c2_note.getBeams()) {
                                                                                if ("end".equals(beam2.getName()) && beam2.getNumber() == id) {
                                                                                    float baseX2 = c2.getXOffset() + noteCorrection;
                                                                                    float drawY2 = beamY + (baseX2 - stemX) * slope + (beam2.getNumber() - 1) * offsetY;
                                                                                    float drawY3 = drawY + (id - 1) * offsetY;
                                                                                    path.moveTo(baseX, drawY3);
                                                                                    path.lineTo(baseX, drawY3 + beamLine);
                                                                                    path.lineTo(baseX2, drawY2 + beamLine);
                                                                                    path.lineTo(baseX2, drawY2);
                                                                                    canvas.drawPath(path, paint);

                                                                                    // A tuplet on a level-1 beam gets a short hook at
                                                                                    // each end, one to two beam thicknesses beyond the
                                                                                    // beam. Lines run in from each hook along the beam
                                                                                    // slope to 4/9 line height either side of the
                                                                                    // middle. The actual-notes count is centred in that
                                                                                    // gap, one line height beyond the mean of the two
                                                                                    // end Ys.
                                                                                    if (id == 1 && c2_note.getTimeModification() != null) {

                                                                                        float timeX = (baseX + baseX2) / 2;
                                                                                        float timeY = (drawY3 + drawY2 - beamLine * 4) / 2;
                                                                                        float l = (timeX - style.getLineH() * 4 / 9);
                                                                                        float r = (timeX + style.getLineH() * 4 / 9);
                                                                                        canvas.drawLine(baseX, drawY3 - beamLine, baseX, drawY3 - 2 * beamLine, paint);
                                                                                        canvas.drawLine(baseX2, drawY2 - beamLine, baseX2, drawY2 - 2 * beamLine, paint);
                                                                                        canvas.drawLine(baseX, drawY3 - 2 * beamLine, l, (l - stemX) * slope + beamY - 2 * beamLine, paint);
                                                                                        canvas.drawLine(baseX2, drawY2 - 2 * beamLine, r, (r - stemX) * slope + beamY - 2 * beamLine, paint);
                                                                                        String timeText = Integer.toString(c2_note.getTimeModification().getActualNotes());
                                                                                        paint.setTextSize(style.getNoteHeight());
                                                                                        paint.setTypeface(null);


                                                                                        float timeTextSize = paint.measureText(timeText);
                                                                                        Paint.FontMetricsInt fontMetrics1 = paint.getFontMetricsInt();

                                                                                        canvas.drawText(timeText, timeX - timeTextSize / 2, timeY - (fontMetrics1.bottom + fontMetrics1.top) / 2, paint);
                                                                                    }
                                                                                    continue beamLoop;

                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                } else if ("forward hook".equals(beam.getName())) {
                                                                    // Hooks are stubs one line height long on the same
                                                                    // slope, pointing right for a forward hook and left
                                                                    // for a backward hook.
                                                                    float baseX2 = baseX + w;
                                                                    float drawY2 = beamY + (baseX2 - stemX) * slope + (beam.getNumber() - 1) * offsetY;
                                                                    float drawY3 = drawY + (beam.getNumber() - 1) * offsetY;
                                                                    path.moveTo(baseX, drawY3);
                                                                    path.lineTo(baseX, drawY3 + beamLine);
                                                                    path.lineTo(baseX2, drawY2 + beamLine);
                                                                    path.lineTo(baseX2, drawY2);
                                                                    canvas.drawPath(path, paint);
                                                                } else if ("backward hook".equals(beam.getName())) {
                                                                    float baseX2 = baseX - w;
                                                                    float drawY2 = beamY + (baseX2 - stemX) * slope + (beam.getNumber() - 1) * offsetY;
                                                                    float drawY3 = drawY + (beam.getNumber() - 1) * offsetY;
                                                                    path.moveTo(baseX, drawY3);
                                                                    path.lineTo(baseX, drawY3 + beamLine);
                                                                    path.lineTo(baseX2, drawY2 + beamLine);
                                                                    path.lineTo(baseX2, drawY2);
                                                                    canvas.drawPath(path, paint);
                                                                }
                                                            }
                                                            // A 16th with fewer than two beam entries still gets
                                                            // a level-2 stub one line height long, pointing
                                                            // right unless its last entry is an end. A 32nd with
                                                            // fewer than three entries gets a stub for each
                                                            // missing level: one entry adds levels 3 and 2, two
                                                            // entries add level 3.
                                                            if ("16th".equals(c_note.getNoteType()) && c_note.getBeams().size() < 2) {
                                                                boolean isbegin = c_note.getBeams() != null && "end".equals(c_note.getBeams().get(c_note.getBeams().size() - 1).getName()) == false;

                                                                float baseX2 = baseX + (isbegin ? w : -w);
                                                                float drawY2 = beamY + (baseX2 - stemX) * slope + (1) * offsetY;
                                                                float drawY3 = drawY + (1) * offsetY;
                                                                path.moveTo(baseX, drawY3);
                                                                path.lineTo(baseX, drawY3 + beamLine);
                                                                path.lineTo(baseX2, drawY2 + beamLine);
                                                                path.lineTo(baseX2, drawY2);
                                                                canvas.drawPath(path, paint);
                                                            } else if ("32nd".equals(c_note.getNoteType()) && c_note.getBeams().size() < 3) {
                                                                boolean isBegin = "end".equals(c_note.getBeams().get(c_note.getBeams().size() - 1).getName()) == false;
                                                                int start = 3 - c_note.getBeams().size();
                                                                for (int i = 1; i <= start; i++) {
                                                                    float baseX2 = baseX + (isBegin ? w : -w);
                                                                    float drawY2 = beamY + (baseX2 - stemX) * slope + (3 - i) * offsetY;
                                                                    float drawY3 = drawY + (3 - i) * offsetY;
                                                                    path.moveTo(baseX, drawY3);
                                                                    path.lineTo(baseX, drawY3 + beamLine);
                                                                    path.lineTo(baseX2, drawY2 + beamLine);
                                                                    path.lineTo(baseX2, drawY2);
                                                                    canvas.drawPath(path, paint);
                                                                }
                                                            }

                                                        }

                                                    }
                                                    // Marks the group as drawn and stops the backward
                                                    // search, which turns off the plain stem for this
                                                    // note.
                                                    unfinishedBeam = true;
                                                    break;
                                                }
                                            }
                                        }

                                        index2--;
                                    }
                                    drawStem = !unfinishedBeam;
                                }
                            }

                            // A plain stem points up unless the note says down, and it is forced
                            // down when the chord's top head is on or above the top staff line. An
                            // up stem rises from the bottom head to 3.5 line heights above the top
                            // head, at the head's right edge. A down stem falls from the top head
                            // to 3.5 line heights below the bottom head, at its left edge. Whole
                            // notes get no stem, and flags sit half a line height past the stem
                            // end.
                            if (drawStem) {

                                boolean isUpStem = true;
                                if (note.getStem() != null && "down".equals(note.getStem())) {
                                    isUpStem = false;
                                }

                                if (chord.getWidth() <= this.staffLineY[0]) {
                                    isUpStem = false;
                                }
                                float topY = chord.getHeight();
                                float bottomY = chord.getWidth() - currentY;
                                float stemX = lastNoteX + noteWidth;

                                if (!isUpStem) {
                                    bottomY = chord.getHeight() + currentY;
                                    topY = chord.getWidth();
                                    stemX = lastNoteX;
                                }

                                boolean drawNoteStem = true;
                                String flagToDraw = null;
                                switch (note.getNoteType()) {
                                    case "eighth":
                                        flagToDraw = isUpStem ? Glyphs.FLAG_8TH_UP : Glyphs.FLAG_8TH_DOWN;
                                        break;
                                    case "32nd":
                                        flagToDraw = isUpStem ? Glyphs.FLAG_32ND_UP : Glyphs.FLAG_32ND_DOWN;
                                        break;
                                    case "16th":
                                        flagToDraw = isUpStem ? Glyphs.FLAG_16TH_UP : Glyphs.FLAG_16TH_DOWN;
                                        break;
                                    case "64th":
                                        break;
                                    case "quarter":
                                        break;
                                    case "half":
                                        break;
                                    case "whole":
                                        drawNoteStem = false;
                                        break;
                                }

                                if (drawNoteStem) {
                                    paint.setStrokeWidth(style.getBeatX());
                                    canvas.drawLine(stemX, topY, stemX, bottomY, paint);
                                }
                                if (flagToDraw != null) {
                                    float flagPos = style.getLineH() / 2;
                                    if (isUpStem) {
                                        canvas.drawText(flagToDraw, stemX - style.getBeatX() / 2, bottomY - flagPos, paint);
                                    } else {
                                        canvas.drawText(flagToDraw, stemX - style.getBeatX() / 2, bottomY + flagPos, paint);
                                    }
                                }
                                // An unbeamed tuplet gets its bracket at the last column of its
                                // run. The bracket is held back while the next column's note is
                                // also an unbeamed tuplet note.
                                boolean drawTimeModification = note.getTimeModification() != null;
                                if (drawTimeModification) {
                                    if ((elementIndex + 1) < this.staff.getNotes().size()) {
                                        ChordFingering c2 = this.staff.getNotes().get(elementIndex + 1);
                                        Note c2_note = this.measure.getNotes().get(c2.getNoteIndex());
                                        if (c2_note.getTimeModification() != null && c2_note.getBeams() == null) {
                                            drawTimeModification = false;
                                        }
                                    }
                                }
                                if (drawTimeModification) {

                                    float margin = paint.measureText(noteGlyph) / 2;

                                    // The bracket spans back over the unbeamed tuplet columns
                                    // before this one, at most actualNotes columns in all.
                                    int firstIndex = elementIndex;
                                    while (firstIndex > 0 && elementIndex - firstIndex + 1 < note.getTimeModification().getActualNotes()) {
                                        Note c0_note = this.measure.getNotes().get(this.staff.getNotes().get(firstIndex - 1).getNoteIndex());
                                        if (c0_note.getTimeModification() == null || c0_note.getBeams() != null) break;
                                        firstIndex--;
                                    }
                                    ChordFingering firstNote = this.staff.getNotes().get(firstIndex);

                                    // The bracket runs from half a head width right of this column
                                    // to half a head width left of the run's first column, 1.5
                                    // line heights below the bottom staff line. Its end hooks rise
                                    // half a line height, and it leaves a gap of 4/9 line height
                                    // either side of the centre for the number. With actualNotes 3
                                    // and unbeamed tuplet columns 5, 6 and 7, the walk back stops
                                    // at column 5, once three columns are covered.
                                    float xL = chord.getXOffset();
                                    float xR = firstNote.getXOffset();
                                    float vMargin = style.getLineH() / 2;
                                    float center = (xL + xR) / 2;
                                    float tupletHeight = this.staffLineY[4] + style.getLineH() * 1.5f;
                                    float measureWidth = style.getLineH() * 4 / 9;
                                    float flip = 1;

                                    float r = center + measureWidth * flip;
                                    float l = center - measureWidth * flip;
                                    float t1 = tupletHeight + margin;
                                    float t2 = tupletHeight - margin;
                                    canvas.drawLine(xL + margin, tupletHeight, xL + margin, tupletHeight - vMargin, paint);
                                    canvas.drawLine(xR - margin, tupletHeight, xR - margin, tupletHeight - vMargin, paint);
                                    canvas.drawLine(xL + margin, tupletHeight, r, tupletHeight, paint);
                                    canvas.drawLine(xR - margin, tupletHeight, l, tupletHeight, paint);

                                    String tupletText = Integer.toString(note.getTimeModification().getActualNotes());
                                    paint.setTextSize(style.getNoteHeight());
                                    paint.setTypeface(null);

                                    float timeTextSize = paint.measureText(tupletText);
                                    Paint.FontMetricsInt fontMetrics1 = paint.getFontMetricsInt();

                                    canvas.drawText(tupletText, center - timeTextSize / 2, tupletHeight - (fontMetrics1.bottom + fontMetrics1.top) / 2, paint);
                                }
                            }

                            //slurp drawing
                            Note nextChord = this.measure.getNotes().get(chord.getNoteIndex());
                            // Slur ends are tested on the note that opened the column. An open
                            // slur closes at a column whose note is marked stopped. The end sits
                            // slurSize beyond the bottom head when the slur is below the heads, or
                            // beyond the top head otherwise. staffRatio is four times the span
                            // over the measure width, held between 0.5 and 1.2, and it scales
                            // thickness through the gap between the two control points. A span of
                            // 60 in a width of 400 gives 0.6.
                            if (slurStarted) {
                                if (nextChord.getNotations() != null && nextChord.getNotations().getSlur() != null && nextChord.getNotations().getSlur().isStopped()) {

                                    float x = chord.getXOffset();
                                    float aprox = Math.abs(x - slurpStartX);
                                    float staffRatio = 4f * aprox / this.staff.getBounds().width();

                                    if (staffRatio > 1.2) staffRatio = 1.2f;
                                    else if (staffRatio < .5f) staffRatio = .5f;

                                    float startControlPoint;

                                    if (staffRatio < .5f) {
                                        startControlPoint = 7 * Math.abs(x - slurpStartX) / 8;
                                    } else startControlPoint = Math.abs(x - slurpStartX) / 4;

                                    float endY = 0;
                                    float controlPointY = 0;
                                    float bottomControlPointY = 0;
                                    float controlPointX = (x + slurpStartX) / 2;

                                    if (stemUp) {
                                        endY = chord.getHeight() + slurSize;
                                        controlPointY = (endY + slurpStartY) / 2 + startControlPoint;
                                        bottomControlPointY = controlPointY + staffRatio * slurSize;
                                    } else {
                                        endY = chord.getWidth() - slurSize;
                                        controlPointY = (endY + slurpStartY) / 2 - startControlPoint;
                                        bottomControlPointY = controlPointY - staffRatio * slurSize;
                                    }


                                    Path path = new Path();
                                    path.moveTo(slurpStartX, slurpStartY);
                                    path.quadTo(controlPointX, controlPointY, x, endY);
                                    path.lineTo(x, endY);
                                    path.quadTo(controlPointX, bottomControlPointY, slurpStartX, slurpStartY);
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setColor(style.getLineColor());
                                    canvas.drawPath(path, paint);


                                    // A note that both stops and starts a slur chains a new slur
                                    // from this column, on the same side.
                                    if (nextChord.getNotations().getSlur().isStarted()) {
                                        slurpStartX = chord.getXOffset();
                                        slurpStartY = stemUp ? chord.getHeight() + slurSize : chord.getWidth() - slurSize;
                                    } else {
                                        slurStarted = false;
                                    }
                                }
                            } else {
                                // A column whose note starts a slur opens one. A down stem puts
                                // the slur above the heads; any other stem value puts it below.
                                if (nextChord.getNotations() != null && nextChord.getNotations().getSlur() != null && nextChord.getNotations().getSlur().isStarted()) {
                                    if ("down".equals(nextChord.getStem())) {
                                        stemUp = false;
                                    } else {
                                        stemUp = true;
                                    }
                                    slurpStartX = chord.getXOffset();
                                    slurpStartY = stemUp ? chord.getHeight() + slurSize : chord.getWidth() - slurSize;

                                    slurStarted = true;
                                }
                            }

                        }

                    }

                    // Colour returns to black for the arpeggio and the marks after the loop;
                    // drawSlur sets the line colour again for ties.
                    paint.setColor(Color.BLACK);

                    //start tie drawing
                    if (note.isTieStop()) {
                        // Ties are drawn at the note's own Y, with isUp true, so they bow toward
                        // larger Y. A stop with no start seen in this measure is drawn in from two
                        // line heights left of the measure, as the tail of an earlier tie.
                        if (tieStartX != null) {
                            this.drawSlur(tieStartX, noteY, chord.getXOffset(), noteY, true, canvas, paint);
                        } else {
                            this.drawSlur(staff.getBounds().left - style.getLineH() * 2, noteY, chord.getXOffset(), noteY, true, canvas, paint);
                        }
                    }
                    if (note.isTieStart()) {
                        // A tie start records the column X only when a next note exists and is not
                        // a chord member; otherwise the earlier start is kept. At the last column,
                        // the tie is drawn out to the measure's right edge at once.
                        tieStartX = (index + 1) < this.measure.getNotes().size() && this.measure.getNotes().get(index + 1).isChord() == false ? chord.getXOffset() : tieStartX;
                        if (elementIndex == this.staff.getNotes().size() - 1) {
                            this.drawSlur(chord.getXOffset(), noteY, staff.getBounds().right, noteY, true, canvas, paint);
                        }

                    }

                    //add arpeggio
                    if (note.isFromTab() && note.getNotations().getArpeggiate() != null) {

                        // Arpeggios are drawn only for notes from tab that carry one, and only
                        // when the larger of start and end string is non-negative. The wave starts
                        // at the chord's bottom head and climbs three cubic segments, each noteX
                        // tall, made by offsetting the same path upward. The arrowhead points down
                        // at the bottom when the start string is lower than the end string, and up
                        // at the top of the wave otherwise.
                        int type = note.getStartString() > note.getEndString() ? note.getStartString() : note.getEndString();

                        float topY = chord.getHeight();
                        float bottomY = chord.getWidth();

                        if (type >= 0) {
                            // width holds the wave's X, 1.5 line heights left of the column, and
                            // inferiorX holds a Y, one noteX above the bottom head; both control
                            // points sit at the midpoint Y.
                            float width = noteX - style.getLineH() * 1.5f;
                            float h = style.getNoteX();
                            float inferiorX = topY - style.getNoteX();
                            float medium_inferiorX = (topY + inferiorX) / 2;

                            Path path = new Path();
                            path.moveTo(width, topY);
                            path.cubicTo(width - h / 2, medium_inferiorX, width + h / 2, medium_inferiorX, width, inferiorX);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, paint);
                            for (int i = 1; i < 3; i++) {
                                path.offset(0, -style.getNoteX());
                                canvas.drawPath(path, paint);
                            }

                            paint.setStyle(Paint.Style.FILL);
                            if (note.getStartString() < note.getEndString()) {
                                Path triangle = new Path();
                                triangle.moveTo(width - style.getNoteHeight() / 3 - h / 12, topY - style.getNoteHeight() / 4);
                                triangle.lineTo(width + style.getNoteHeight() / 3 - h / 12, topY - style.getNoteHeight() / 4);
                                triangle.lineTo(width - h / 12, topY + style.getNoteHeight() / 2);
                                triangle.close();
                                canvas.drawPath(triangle, paint);
                            } else {
                                Path triangle = new Path();
                                triangle.moveTo(width - style.getNoteHeight() / 3 + h / 12, topY - 3 * style.getNoteX() + style.getNoteHeight() / 4);
                                triangle.lineTo(width + style.getNoteHeight() / 3 + h / 12, topY - 3 * style.getNoteX() + style.getNoteHeight() / 4);
                                triangle.lineTo(width + h / 12, topY - 3 * style.getNoteX() - style.getNoteHeight() / 2);
                                triangle.close();
                                canvas.drawPath(triangle, paint);

                            }
                        }
                    }
                }
            }
            BarlineParser barline = this.measure.getBarline();
            if (barline != null) {
                if (barline.getRepeat() != null) {
                    if ("backward".equals(barline.getRepeat().getDirection())) {
                        float barWidth = style.getBeatX() * 4;
                        paint.setStrokeWidth(barWidth);
                        float lineX = this.staff.getBounds().right - barWidth / 2;
                        canvas.drawLine(lineX, staffLineY[0], lineX, staffLineY[4], paint);
                        paint.setStrokeWidth(style.getBeatX());
                        float lineX2 = lineX - 3 * barWidth / 2;
                        canvas.drawLine(lineX2, staffLineY[0], lineX2, staffLineY[4], paint);

                        float circleX = lineX2 - 3 * barWidth / 2;
                        float circleY1 = staffLineY[1] + style.getLineH() / 2;
                        float circleY2 = staffLineY[2] + style.getLineH() / 2;
                        canvas.drawCircle(circleX, circleY1, style.getNoteX() / 4, paint);
                        canvas.drawCircle(circleX, circleY2, style.getNoteX() / 4, paint);
                    } else {
                        float barWidth = style.getBeatX() * 4;
                        paint.setStrokeWidth(barWidth);
                        float lineX = this.staff.getBounds().left + barWidth / 2;
                        canvas.drawLine(lineX, staffLineY[0], lineX, staffLineY[4], paint);
                        paint.setStrokeWidth(style.getBeatX());
                        float lineX2 = lineX + 3 * barWidth / 2;
                        canvas.drawLine(lineX2, staffLineY[0], lineX2, staffLineY[4], paint);

                        float circleX = lineX2 + 3 * barWidth / 2;
                        float circleY1 = staffLineY[1] + style.getLineH() / 2;
                        float circleY2 = staffLineY[2] + style.getLineH() / 2;
                        canvas.drawCircle(circleX, circleY1, style.getNoteX() / 4, paint);
                        canvas.drawCircle(circleX, circleY2, style.getNoteX() / 4, paint);
                    }
                } else if (barline.getEnding() == null) {
                    // With no repeat and no ending, a right-located barline draws a thick line at
                    // the right edge with a thin line to its left; other locations draw nothing.
                    if ("right".equals(barline.getLocation())) {

                        float barWidth = style.getBeatX() * 4;
                        paint.setStrokeWidth(barWidth);
                        float lineX = this.staff.getBounds().right - barWidth / 2;
                        canvas.drawLine(lineX, staffLineY[0], lineX, staffLineY[4], paint);
                        paint.setStrokeWidth(style.getBeatX());
                        lineX = lineX - 3 * barWidth / 2;
                        canvas.drawLine(lineX, staffLineY[0], lineX, staffLineY[4], paint);
                    }
                }
            }

            // When the layout marks the measure as tied, a bracket line runs across the measure
            // 1.5 line heights above its bounds. An ending's label, its text or its number when
            // the text is null or empty, is written between that line and the bounds top, half a
            // line height in from the left. A start adds a left hook and a stop adds a right hook.
            if (this.staff.isTied()) {

                //draw ending if is necessary
                float h = style.getLineH();
                float xL = this.staff.getBounds().left;
                float xR = this.staff.getBounds().right;
                float topY = this.staff.getBounds().top;
                float bottomY = this.staff.getBounds().top - 3 * h / 2;

                paint.setColor(style.getLineColor());
                canvas.drawLine(xL, bottomY, xR, bottomY, paint);
                if (this.measure.getBarline() != null && this.measure.getBarline().getEnding() != null) {
                    if (this.measure.getBarline().getEnding().isStart()) {
                        String ending = this.measure.getBarline().getEnding().getText();
                        if (ending == null || "".equals(ending)) {
                            ending = this.measure.getBarline().getEnding().getNumber();
                        }
                        paint.setTextSize(h);
                        h = h / 2;
                        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                        canvas.drawText(ending, xL + h, ((topY + bottomY) / 2) - (fontMetrics.bottom + fontMetrics.top) / 2, paint);
                        canvas.drawLine(xL, topY, xL, bottomY, paint);
                    }
                    if (this.measure.getBarline().getEnding().isStop()) {
                        canvas.drawLine(xR - style.getBeatX() / 2, topY, xR - style.getBeatX() / 2, bottomY, paint);
                    }
                }
            }
        }
    }

    /**
     * Binds this instance to one measure and must run before draw. The style is stored before
     * loadMeasure because loadMeasure reads the renderer and key names through it. Staff lines
     * begin at the bounds top plus the note gap, one line height apart: with top 100, gap 20 and
     * line height 10, they sit at 120 through 160.
     */
    public void init(Part part, TabStaffLayout style, int measureIndex) {
        this.measureIndex = measureIndex;
        this.measure = part.getMeasures().get(measureIndex);
        // The layout measure is taken at the same index, so the renderer's measure list must
        // follow the part's measure list.
        this.staff = style.getRenderer().getMeasures().get(measureIndex);
        this.style = style;

        staffLineY = new float[5];
        float startY = this.staff.getBounds().top;
        startY += style.getNoteGap();
        for (int i = 0; i < 5; i++) {

            staffLineY[i] = startY + (i * style.getLineH());
        }
        computeLineOffsets();

        loadMeasure(part);

        // The base octave is set after loadMeasure and is read only by noteY during draw. Standard-notation
        // parts place octave 4 at the reference offsets, and others use octave 3.
        if (part.isStandardNotation()) {
            this.baseOctave = 4;
        } else {
            this.baseOctave = 3;
        }
    }

}
