/*
 * Holds the measurements, colours, fonts and display flags of one staff, mostly as plain get/set
 * pairs that a caller fills in and painters read back, and derives two kinds of data from the
 * score model. From a Key's fifths and mode it computes an index into accidentalNames and a
 * seven-pitch scale, then writes the key name and scale into the SystemLayout renderer: as its
 * title and elements for measure 0, or into a per-key map for later measures. From the repeat
 * barlines and ending stops of one Part it builds a list of paired jump marks once;
 * nextRepeatTarget uses them up measure by measure, and applyRepeats makes them usable again. The
 * renderer, and the score or default part, must be set before the key and repeat methods run, and
 * applyRepeats must run before nextRepeatTarget can return anything but -1.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.github.garterix.vivace.musicxml.model.Key;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.Pitch;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.Setting;
import com.github.garterix.vivace.musicxml.model.TrackSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every field starts at its Java default (0, false or null) until a setter or one of the key and
 * repeat methods assigns it. The renderer is the one object this class writes derived data into,
 * so two layouts sharing a renderer see each other's key titles and scales.
 */
public class TabStaffLayout {

    /**
     * Stored and returned as given; no method here derives tempo from playbackTempo or the
     * reverse.
     */
    private int playbackTempo;
    private int tempo;
    private float fontSize;
    private Typeface typeface;
    private float subtitleY;
    private float subtitleX;
    private float titleY;
    private float titleX;
    private Paint paint;
    /**
     * The array reference passed to setTuning is kept as is, so later changes the caller makes to
     * that array show up in hasStringLabels and getTuningSteps.
     */
    private int[] tuningSteps;
    private int[] tuningOctaves;
    private int tabType;

    private float tabX;
    private float tabY;

    private ScoreRoot score;
    private boolean showTab;
    /**
     * Target of every key method: applyKeySignature, initTabKey and getKeyName all call into it,
     * and keyFifthsIndex switches it visible for major keys, so it must be set before any of them
     * runs.
     */
    private SystemLayout renderer;
    /**
     * Set only by setDefaultPart: true when no measure of the default part has a clef sign of
     * "TAB", false when one does.
     */
    private boolean isTabStaff;
    private boolean isPercussion;
    /**
     * Set true by setDefaultPart when the part has no TAB clef, or directly by setTablature; the
     * later call wins. Together with showStems it decides whether the key methods store a scale at
     * all.
     */
    private boolean isTablature;
    /**
     * Checked alongside isTablature in applyKeySignature's early return and in initTabKey's guard.
     */
    private boolean showStems;
    private boolean showBarlines;
    private TrackSettings notationEngine;
    private int staffIndex;
    /**
     * Set by nextRepeatTarget once the last mark in repeatMarks has been used, after which
     * nextRepeatTarget answers -1 until applyRepeats clears it again.
     */
    private boolean repeatsExhausted;

    /**
     * Null until applyRepeats first builds it, and never rebuilt afterwards. Entries come in
     * pairs, one pair per backward repeat, in measure order of those repeats. A mark with enabled
     * false has not been used yet; nextRepeatTarget sets it true when it returns that mark's
     * target.
     */
    private List<Setting> repeatMarks;

    // page
    private float pageWidth;
    private float headerHeight;
    private float pageY;

    // margin
    private float topMargin;
    private float leftMargin;
    private float rightMargin;
    private float bottomMargin;

    private float systemY;
    private int lineColor;
    private float measureWidth;
    private float lineH;
    private float scale;
    private float dotScale;
    private float noteHeight;
    private float beatX;
    private float lineWidth;
    private float padding;

    private float staffY;
    private float barY;
    private float noteWidth;
    private float gapX;
    private float rowHeight;
    private float viewWidth;

    private float barX;
    private float keyX;
    private float clefX;
    private float timeSigX;
    private float noteX;
    private float noteGap;

    private float rowSpacing;
    private float stemX;
    private float dotX;
    private float chordX;
    private float ornamentX;
    private float stringGap;
    private float fretX;
    private float lyricY;
    private float titleTextSize;
    private float creatorTextSize;
    private float dynamicX;
    private float articulationX;
    private float accidentalX;
    private float slurOffset;
    private float tieY;
    private float tupletX;
    private float restY;

    private int noteColor;
    /**
     * Despite its name, applyKeySignature sets this true whenever it handles any measure other
     * than index 0, whether or not the key differs from the opening one.
     */
    private boolean hasCustomTuning;

    // part default
    private Part defaultPart;
    // part current
    private Part currentPart;

    private boolean showRests;

    private boolean hasBeams;

    // Sizes and settings the score view sets for the painters.
    private float beamY;
    private float ornamentY;
    private float restsHeight;
    private float endPadding;
    private boolean hasKeyFifths;
    /**
     * Compared element by element with tuningSteps in hasStringLabels; while it is null no string
     * labels are reported.
     */
    private int[] standardTuning;

    public float getBarY() {
        return barY;
    }

    public float getBeamY() {
        return beamY;
    }

    public void setBeamY(float beamY) {
        this.beamY = beamY;
    }

    public float getOrnamentY() {
        return ornamentY;
    }

    public void setOrnamentY(float ornamentY) {
        this.ornamentY = ornamentY;
    }

    /** Height of the third band (rests); its bar lines are this long. */
    public float getRestsHeight() {
        return restsHeight;
    }

    public void setRestsHeight(float restsHeight) {
        this.restsHeight = restsHeight;
    }

    /** Right inset of the numbered notation inside a measure. */
    public float getEndPadding() {
        return endPadding;
    }

    public void setEndPadding(float endPadding) {
        this.endPadding = endPadding;
    }

    public void setHasKeyFifths(boolean hasKeyFifths) {
        this.hasKeyFifths = hasKeyFifths;
    }

    public void setStandardTuning(int[] standardTuning) {
        this.standardTuning = standardTuning;
    }

    /** A tuning other than the standard one is labelled string by string at the staff's start. */
    public boolean hasStringLabels() {
        // Arrays.equals compares lengths first and then each element, so a tuning of a different
        // length, or one differing in a single string, counts as non-standard. If either array is
        // null the result is false, so both setTuning and setStandardTuning must have run before
        // labels can appear.
        return tuningSteps != null && standardTuning != null && !java.util.Arrays.equals(tuningSteps, standardTuning);
    }

    public boolean isTabStaff() {
        return isTabStaff;
    }

    /**
     * Thirty key names. Indices 0 to 14 are 7 + fifths for fifths -7 to 7, running from seven
     * flats at index 0 ("bC") through no accidentals at 7 ("C") to seven sharps at 14 ("#C").
     * Indices 15 to 29 are reached only by initTabKey's minor title index 22 + fifths: fifths 0
     * minor gives 22 ("A"), fifths -3 minor gives 19 ("C"), fifths 3 minor gives 25 ("#F").
     */
    public static final String[] accidentalNames = new String[]{
            "bC", "bG", "bD", "bA", "bE", "bB", "F", "C",
            "G", "D", "A", "E", "B", "#F", "#C", "#G", "#D", "#A",
            "F", "C", "G", "D", "A", "E", "B", "#F", "#C", "bA", "bE", "bB",
    };

    /**
     * Index of the given key in {@link #accidentalNames}.
     */
    private int keyFifthsIndex(final Key currentKey) {
        // Starting at 7 maps fifths -7..7 onto indices 0..14; any mode other than "major" or
        // "minor", including null, keeps 7.
        int fifthsSteps = 7;

        // Besides adjusting the index, a major key switches the renderer visible, so even
        // getKeyName has this side effect and needs a non-null renderer.
        if ("major".equals(currentKey.getMode())) {
            fifthsSteps += currentKey.getFifths();
            renderer.setVisible(true);
        } else if ("minor".equals(currentKey.getMode())) {
            // Adds fifths + 15 for a minor key; the second check below removes the 15 again, so a
            // minor key ends on the same index as a major key with the same fifths. Example:
            // fifths -3 minor gives 7 + 8 - 3 + 7 = 19, minus 15 is 4, which names "bE".
            fifthsSteps += 8 + currentKey.getFifths() + 7;
        }

        if ("minor".equals(currentKey.getMode())) {
            fifthsSteps -= 15;
        }
        // The result is 7 + fifths for both modes, so a fifths value below -7 gives a negative
        // index and the callers' lookup in accidentalNames throws ArrayIndexOutOfBoundsException.
        return fifthsSteps;
    }

    /**
     * Checks range of key signature.
     */
    private void checkKeyRange(Key currentKey) {
        if (Math.abs(currentKey.getFifths()) > renderer.getPartIndex()) {
            renderer.getPartIndex();
        }
    }

    /**
     * Builds the seven scale pitches for the given key index.
     */
    private Pitch[] createKeyNotes(final int keyType) {
        // Every branch of the switch below, default included, assigns all seven steps, so the
        // returned array never holds null.
        Pitch step1 = null;
        Pitch step2 = null;
        Pitch step3 = null;
        Pitch step4 = null;
        Pitch step5 = null;
        Pitch step6 = null;
        Pitch step7 = null;

        // Cases 0 to 6 are flat keys (alter -1), cases 8 to 14 sharp keys (alter 1), and the
        // number of altered steps equals the distance of keyType from 7: case 5 lowers B and E,
        // case 10 raises C, F and G. For indices 0 to 14, step1's letter matches the letter of
        // accidentalNames[keyType]. Index 7 has no case and falls to the default natural scale.
        switch (keyType) {
            case 0:
                step1 = new Pitch();
                step1.setStep("C");
                step1.setOctave(4);
                step1.setAlter(-1);
                step2 = new Pitch();
                step2.setStep("D");
                step2.setOctave(4);
                step2.setAlter(-1);
                step3 = new Pitch();
                step3.setStep("E");
                step3.setOctave(4);
                step3.setAlter(-1);
                step4 = new Pitch();
                step4.setStep("F");
                step4.setOctave(4);
                step4.setAlter(-1);
                step5 = new Pitch();
                step5.setStep("G");
                step5.setOctave(4);
                step5.setAlter(-1);
                step6 = new Pitch();
                step6.setStep("A");
                step6.setOctave(4);
                step6.setAlter(-1);
                step7 = new Pitch();
                step7.setStep("B");
                step7.setOctave(4);
                step7.setAlter(-1);
                break;
            // Six flats: every step but F is lowered.
            case 1:
                step1 = new Pitch();
                step1.setStep("G");
                step1.setOctave(3);
                step1.setAlter(-1);
                step2 = new Pitch();
                step2.setStep("A");
                step2.setOctave(3);
                step2.setAlter(-1);
                step3 = new Pitch();
                step3.setStep("B");
                step3.setOctave(3);
                step3.setAlter(-1);
                step4 = new Pitch();
                step4.setStep("C");
                step4.setOctave(4);
                step4.setAlter(-1);
                step5 = new Pitch();
                step5.setStep("D");
                step5.setOctave(4);
                step5.setAlter(-1);
                step6 = new Pitch();
                step6.setStep("E");
                step6.setOctave(4);
                step6.setAlter(-1);
                step7 = new Pitch();
                step7.setStep("F");
                step7.setOctave(4);
                break;
            case 2:
                step1 = new Pitch();
                step1.setStep("D");
                step1.setOctave(4);
                step1.setAlter(-1);
                step2 = new Pitch();
                step2.setStep("E");
                step2.setOctave(4);
                step2.setAlter(-1);
                step3 = new Pitch();
                step3.setStep("F");
                step3.setOctave(4);
                step4 = new Pitch();
                step4.setStep("G");
                step4.setOctave(4);
                step4.setAlter(-1);
                step5 = new Pitch();
                step5.setStep("A");
                step5.setOctave(4);
                step5.setAlter(-1);
                step6 = new Pitch();
                step6.setStep("B");
                step6.setOctave(4);
                step6.setAlter(-1);
                step7 = new Pitch();
                step7.setStep("C");
                step7.setOctave(5);
                break;
            case 3:
                step1 = new Pitch();
                step1.setStep("A");
                step1.setOctave(4);
                step1.setAlter(-1);
                step2 = new Pitch();
                step2.setStep("B");
                step2.setOctave(4);
                step2.setAlter(-1);
                step3 = new Pitch();
                step3.setStep("C");
                step3.setOctave(5);
                step4 = new Pitch();
                step4.setStep("D");
                step4.setOctave(5);
                step4.setAlter(-1);
                step5 = new Pitch();
                step5.setStep("E");
                step5.setOctave(5);
                step5.setAlter(-1);
                step6 = new Pitch();
                step6.setStep("F");
                step6.setOctave(5);
                step7 = new Pitch();
                step7.setStep("G");
                step7.setOctave(5);
                break;
            case 4:
                step1 = new Pitch();
                step1.setStep("E");
                step1.setOctave(4);
                step1.setAlter(-1);
                step2 = new Pitch();
                step2.setStep("F");
                step2.setOctave(4);
                step3 = new Pitch();
                step3.setStep("G");
                step3.setOctave(4);
                step4 = new Pitch();
                step4.setStep("A");
                step4.setOctave(4);
                step4.setAlter(-1);
                step5 = new Pitch();
                step5.setStep("B");
                step5.setOctave(4);
                step5.setAlter(-1);
                step6 = new Pitch();
                step6.setStep("C");
                step6.setOctave(5);
                step7 = new Pitch();
                step7.setStep("D");
                step7.setOctave(5);
                break;
            case 5:
                step1 = new Pitch();
                step1.setStep("B");
                step1.setOctave(3);
                step1.setAlter(-1);
                step2 = new Pitch();
                step2.setStep("C");
                step2.setOctave(4);
                step3 = new Pitch();
                step3.setStep("D");
                step3.setOctave(4);
                step4 = new Pitch();
                step4.setStep("E");
                step4.setOctave(4);
                step4.setAlter(-1);
                step5 = new Pitch();
                step5.setStep("F");
                step5.setOctave(4);
                step6 = new Pitch();
                step6.setStep("G");
                step6.setOctave(5);
                step7 = new Pitch();
                step7.setStep("A");
                step7.setOctave(5);
                break;
            case 6:
                step1 = new Pitch();
                step1.setStep("F");
                step1.setOctave(4);
                step2 = new Pitch();
                step2.setStep("G");
                step2.setOctave(4);
                step3 = new Pitch();
                step3.setStep("A");
                step3.setOctave(4);
                step4 = new Pitch();
                step4.setStep("B");
                step4.setOctave(4);
                step4.setAlter(-1);
                step5 = new Pitch();
                step5.setStep("C");
                step5.setOctave(5);
                step6 = new Pitch();
                step6.setStep("D");
                step6.setOctave(5);
                step7 = new Pitch();
                step7.setStep("E");
                step7.setOctave(5);
                break;

            // One sharp: only F is raised.
            case 8:
                step1 = new Pitch();
                step1.setStep("G");
                step1.setOctave(4);
                step2 = new Pitch();
                step2.setStep("A");
                step2.setOctave(4);
                step3 = new Pitch();
                step3.setStep("B");
                step3.setOctave(4);
                step4 = new Pitch();
                step4.setStep("C");
                step4.setOctave(5);
                step5 = new Pitch();
                step5.setStep("D");
                step5.setOctave(5);
                step6 = new Pitch();
                step6.setStep("E");
                step6.setOctave(5);
                step7 = new Pitch();
                step7.setStep("F");
                step7.setOctave(5);
                step7.setAlter(1);
                break;
            case 9:
                step1 = new Pitch();
                step1.setStep("D");
                step1.setOctave(4);
                step2 = new Pitch();
                step2.setStep("E");
                step2.setOctave(4);
                step3 = new Pitch();
                step3.setStep("F");
                step3.setOctave(4);
                step3.setAlter(1);
                step4 = new Pitch();
                step4.setStep("G");
                step4.setOctave(4);
                step5 = new Pitch();
                step5.setStep("A");
                step5.setOctave(4);
                step6 = new Pitch();
                step6.setStep("B");
                step6.setOctave(4);
                step7 = new Pitch();
                step7.setStep("C");
                step7.setOctave(5);
                step7.setAlter(1);

                break;
            case 10:
                step1 = new Pitch();
                step1.setStep("A");
                step1.setOctave(4);
                step2 = new Pitch();
                step2.setStep("B");
                step2.setOctave(4);
                step3 = new Pitch();
                step3.setStep("C");
                step3.setOctave(5);
                step3.setAlter(1);
                step4 = new Pitch();
                step4.setStep("D");
                step4.setOctave(5);
                step5 = new Pitch();
                step5.setStep("E");
                step5.setOctave(5);
                step6 = new Pitch();
                step6.setStep("F");
                step6.setOctave(5);
                step6.setAlter(1);
                step7 = new Pitch();
                step7.setStep("G");
                step7.setOctave(5);
                step7.setAlter(1);
                break;
            case 11:
                step1 = new Pitch();
                step1.setStep("E");
                step1.setOctave(4);
                step2 = new Pitch();
                step2.setStep("F");
                step2.setOctave(4);
                step2.setAlter(1);
                step3 = new Pitch();
                step3.setStep("G");
                step3.setOctave(4);
                step3.setAlter(1);
                step4 = new Pitch();
                step4.setStep("A");
                step4.setOctave(4);
                step5 = new Pitch();
                step5.setStep("B");
                step5.setOctave(4);
                step6 = new Pitch();
                step6.setStep("C");
                step6.setOctave(5);
                step6.setAlter(1);
                step7 = new Pitch();
                step7.setStep("D");
                step7.setOctave(5);
                step7.setAlter(1);
                break;
            case 12:
                step1 = new Pitch();
                step1.setStep("B");
                step1.setOctave(3);
                step2 = new Pitch();
                step2.setStep("C");
                step2.setOctave(4);
                step2.setAlter(1);
                step3 = new Pitch();
                step3.setStep("D");
                step3.setOctave(4);
                step3.setAlter(1);
                step4 = new Pitch();
                step4.setStep("E");
                step4.setOctave(4);
                step5 = new Pitch();
                step5.setStep("F");
                step5.setOctave(4);
                step5.setAlter(1);
                step6 = new Pitch();
                step6.setStep("G");
                step6.setOctave(4);
                step6.setAlter(1);
                step7 = new Pitch();
                step7.setStep("A");
                step7.setOctave(4);
                step7.setAlter(1);
                break;
            // Six sharps: every step but B is raised, with E raised to E sharp.
            case 13:
                step1 = new Pitch();
                step1.setStep("F");
                step1.setOctave(4);
                step1.setAlter(1);
                step2 = new Pitch();
                step2.setStep("G");
                step2.setOctave(4);
                step2.setAlter(1);
                step3 = new Pitch();
                step3.setStep("A");
                step3.setOctave(4);
                step3.setAlter(1);
                step4 = new Pitch();
                step4.setStep("B");
                step4.setOctave(4);
                step5 = new Pitch();
                step5.setStep("C");
                step5.setOctave(5);
                step5.setAlter(1);
                step6 = new Pitch();
                step6.setStep("D");
                step6.setOctave(5);
                step6.setAlter(1);
                step7 = new Pitch();
                step7.setStep("E");
                step7.setOctave(5);
                step7.setAlter(1);
                break;
            case 14:
                step1 = new Pitch();
                step1.setStep("C");
                step1.setOctave(4);
                step1.setAlter(1);
                step2 = new Pitch();
                step2.setStep("D");
                step2.setOctave(4);
                step2.setAlter(1);
                step3 = new Pitch();
                step3.setStep("E");
                step3.setOctave(4);
                step3.setAlter(1);
                step4 = new Pitch();
                step4.setStep("F");
                step4.setOctave(4);
                step4.setAlter(1);
                step5 = new Pitch();
                step5.setStep("G");
                step5.setOctave(4);
                step5.setAlter(1);
                step6 = new Pitch();
                step6.setStep("A");
                step6.setOctave(4);
                step6.setAlter(1);
                step7 = new Pitch();
                step7.setStep("B");
                step7.setOctave(4);
                step7.setAlter(1);
                break;
            // Reached by index 7 and by any index outside 0 to 14, giving C4 to B4 with no
            // alteration.
            default:
                step1 = new Pitch();
                step1.setStep("C");
                step1.setOctave(4);
                step2 = new Pitch();
                step2.setStep("D");
                step2.setOctave(4);
                step3 = new Pitch();
                step3.setStep("E");
                step3.setOctave(4);
                step4 = new Pitch();
                step4.setStep("F");
                step4.setOctave(4);
                step5 = new Pitch();
                step5.setStep("G");
                step5.setOctave(4);
                step6 = new Pitch();
                step6.setStep("A");
                step6.setOctave(4);
                step7 = new Pitch();
                step7.setStep("B");
                step7.setOctave(4);
                break;
        }

        // Each call allocates fresh Pitch objects and a fresh array, so the scales stored in the
        // renderer for different keys never share instances.
        return new Pitch[]{step1, step2, step3, step4, step5, step6, step7};
    }

    public float getTabX() {
        return tabX;
    }

    public void setTabX(float tabX) {
        this.tabX = tabX;
    }

    public float getTabY() {
        return tabY;
    }

    public void setTabY(float tabY) {
        this.tabY = tabY;
    }

    public void setShowTab(boolean showTab) {
        this.showTab = showTab;
    }

    /**
     * Stores the reference without copying; hasStringLabels and getTuningSteps read this same
     * array.
     */
    public void setTuning(int[] steps) {
        this.tuningSteps = steps;
    }

    public void setTuningOctaves(int[] octaves) {
        this.tuningOctaves = octaves;
    }

    /**
     * True after applyKeySignature has handled any measure other than index 0, or after
     * setHasCustomTuning(true).
     */
    public boolean isHasCustomTuning() {
        return hasCustomTuning;
    }

    public int getPlaybackTempo() {
        return playbackTempo;
    }

    public void setPlaybackTempo(int playbackTempo) {
        this.playbackTempo = playbackTempo;
    }

    public int getTempo() {
        return tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    /**
     * simplePart and its measure list must be non-null. The loop stops at the first measure whose
     * attributes carry a clef with sign "TAB"; measures without attributes, clef or sign are
     * skipped.
     */
    public void setDefaultPart(Part simplePart) {

        defaultPart = simplePart;

        boolean isShowTab = false;
        for (Measure measure : defaultPart.getMeasures()) {
            if (measure.getAttributes() != null && measure.getAttributes().getClef() != null
                    && measure.getAttributes().getClef().getSign() != null) {
                if ("TAB".equals(measure.getAttributes().getClef().getSign())) {
                    isShowTab = true;
                    break;
                }
            }
        }

        // Only the no-TAB branch touches isTablature and isPercussion; when a TAB clef is found
        // just isTabStaff is cleared and the other two keep their earlier values. Example: a part
        // whose measure 3 has clef sign "TAB" leaves isTabStaff false and isTablature as it was.
        if (!isShowTab) {
            isTablature = true;
            isPercussion = false;
            isTabStaff = true;
        } else {
            isTabStaff = false;
        }

    }

    public ScoreRoot getScore() {
        return score;
    }

    public void setScore(ScoreRoot score) {
        this.score = score;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public float getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(float headerHeight) {
        this.headerHeight = headerHeight;
    }

    public float getPageY() {
        return pageY;
    }

    public void setPageY(float pageY) {
        this.pageY = pageY;
    }

    public float getTitleY() {
        return titleY;
    }

    public void setTitleY(float titleY) {
        this.titleY = titleY;
    }

    public void setSubtitleY(float subtitleY) {
        this.subtitleY = subtitleY;
    }

    public float getSubtitleY() {
        return subtitleY;
    }

    public void setHasCustomTuning(boolean hasCustomTuning) {
        this.hasCustomTuning = hasCustomTuning;
    }

    /**
     * Null until setRenderer is called; every key method dereferences it.
     */
    public SystemLayout getRenderer() {
        return renderer;
    }

    public void setRenderer(SystemLayout renderer) {
        this.renderer = renderer;
    }

    public float getTitleX() {
        return titleX;
    }

    public void setTitleX(float titleX) {
        this.titleX = titleX;
    }

    public void setSubtitleX(float subtitleX) {
        this.subtitleX = subtitleX;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getNoteColor() {
        return noteColor;
    }

    public Part getDefaultPart() {
        return defaultPart;
    }

    public float getSubtitleX() {
        return subtitleX;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public Paint getPaint() {
        return paint;
    }

    public Part getCurrentPart() {
        return currentPart;
    }

    public void setCurrentPart(Part currentPart) {
        this.currentPart = currentPart;
    }

    public boolean isShowRests() {
        return showRests;
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public float getCreatorTextSize() {
        return creatorTextSize;
    }

    public void setCreatorTextSize(float creatorTextSize) {
        this.creatorTextSize = creatorTextSize;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public float getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    public float getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(float rightMargin) {
        this.rightMargin = rightMargin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public float getSystemY() {
        return systemY;
    }

    public void setSystemY(float systemY) {
        this.systemY = systemY;
    }

    public float getStaffY() {
        return staffY;
    }

    public void setStaffY(float staffY) {
        this.staffY = staffY;
    }

    public float getBarX() {
        return barX;
    }

    public void setBarX(float barX) {
        this.barX = barX;
    }

    public float getNoteX() {
        return noteX;
    }

    public void setNoteX(float noteX) {
        this.noteX = noteX;
    }

    public float getStemX() {
        return stemX;
    }

    public void setStemX(float stemX) {
        this.stemX = stemX;
    }

    public float getDotX() {
        return dotX;
    }

    public void setDotX(float dotX) {
        this.dotX = dotX;
    }

    public float getChordX() {
        return chordX;
    }

    public void setChordX(float chordX) {
        this.chordX = chordX;
    }

    public float getFretX() {
        return fretX;
    }

    public void setFretX(float fretX) {
        this.fretX = fretX;
    }

    public float getLyricY() {
        return lyricY;
    }

    public void setLyricY(float lyricY) {
        this.lyricY = lyricY;
    }

    public float getDynamicX() {
        return dynamicX;
    }

    public void setDynamicX(float dynamicX) {
        this.dynamicX = dynamicX;
    }

    public float getArticulationX() {
        return articulationX;
    }

    public void setArticulationX(float articulationX) {
        this.articulationX = articulationX;
    }

    public float getAccidentalX() {
        return accidentalX;
    }

    public void setAccidentalX(float accidentalX) {
        this.accidentalX = accidentalX;
    }

    public float getTieY() {
        return tieY;
    }

    public void setTieY(float tieY) {
        this.tieY = tieY;
    }

    public int getStaffIndex() {
        return staffIndex;
    }

    public void setStaffIndex(int staffIndex) {
        this.staffIndex = staffIndex;
    }

    public float getKeyX() {
        return keyX;
    }

    public void setKeyX(float keyX) {
        this.keyX = keyX;
    }

    public float getClefX() {
        return clefX;
    }

    public void setClefX(float clefX) {
        this.clefX = clefX;
    }

    public float getTimeSigX() {
        return timeSigX;
    }

    public void setTimeSigX(float timeSigX) {
        this.timeSigX = timeSigX;
    }

    public float getStringGap() {
        return stringGap;
    }

    public void setStringGap(float stringGap) {
        this.stringGap = stringGap;
    }

    public float getOrnamentX() {
        return ornamentX;
    }

    public void setOrnamentX(float ornamentX) {
        this.ornamentX = ornamentX;
    }

    public void setBarY(float barY) {
        this.barY = barY;
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getDotScale() {
        return dotScale;
    }

    public void setDotScale(float dotScale) {
        this.dotScale = dotScale;
    }

    public float getGapX() {
        return gapX;
    }

    public void setGapX(float gapX) {
        this.gapX = gapX;
    }

    public float getNoteHeight() {
        return noteHeight;
    }

    public void setNoteHeight(float noteHeight) {
        this.noteHeight = noteHeight;
    }

    public float getSlurOffset() {
        return slurOffset;
    }

    public void setSlurOffset(float slurOffset) {
        this.slurOffset = slurOffset;
    }

    public float getBeatX() {
        return beatX;
    }

    public void setBeatX(float beatX) {
        this.beatX = beatX;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getLineH() {
        return lineH;
    }

    public void setLineH(float lineH) {
        this.lineH = lineH;
    }

    public float getNoteGap() {
        return noteGap;
    }

    public void setNoteGap(float noteGap) {
        this.noteGap = noteGap;
    }

    public float getTupletX() {
        return tupletX;
    }

    public void setTupletX(float tupletX) {
        this.tupletX = tupletX;
    }

    public float getRestY() {
        return restY;
    }

    public void setRestY(float restY) {
        this.restY = restY;
    }

    public float getMeasureWidth() {
        return measureWidth;
    }

    public void setMeasureWidth(final float measureWidth) {
        this.measureWidth = measureWidth;
    }

    public float getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(float rowHeight) {
        this.rowHeight = rowHeight;
    }

    public float getNoteWidth() {
        return noteWidth;
    }

    public void setNoteWidth(float noteWidth) {
        this.noteWidth = noteWidth;
    }

    public float getRowSpacing() {
        return rowSpacing;
    }

    public void setRowSpacing(float rowSpacing) {
        this.rowSpacing = rowSpacing;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean showStems() {
        return showStems;
    }

    public boolean isTablature() {
        return isTablature;
    }

    public boolean isPercussion() {
        return isPercussion;
    }

    /**
     * Overrides what setDefaultPart derived, but a later setDefaultPart on a part without a TAB
     * clef sets it back to true, so the order of these calls decides the final value.
     */
    public void setTablature(boolean tablature) {
        this.isTablature = tablature;
    }

    public void setPercussion(boolean percussion) {
        this.isPercussion = percussion;
    }

    /**
     * Together with setTablature this decides whether initTabKey stores a scale and whether
     * applyKeySignature skips measure 0.
     */
    public void setShowStems(boolean showStems) {
        this.showStems = showStems;
    }

    public boolean hasBeams() {
        return hasBeams;
    }

    public void setHasBeams(boolean hasBeams) {
        this.hasBeams = hasBeams;
    }

    public TrackSettings getNotationEngine() {
        return notationEngine;
    }

    public void setNotationEngine(TrackSettings notationEngine) {
        this.notationEngine = notationEngine;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean showBarlines() {
        return showBarlines;
    }

    public void setShowBarlines(boolean showBarlines) {
        this.showBarlines = showBarlines;
    }

    public int getTabType() {
        return tabType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    /**
     * Returns the same array passed to setTuning, or null if none was set.
     */
    public int[] getTuningSteps() {
        return tuningSteps;
    }

    public void setNoteColor(int noteColor) {
        this.noteColor = noteColor;
    }

    /**
     * Called with a measure index; measure 0 sets the renderer's opening key name and scale, and
     * any later index records that measure's key in the renderer's per-key map. The renderer must
     * be set before the call.
     */
    public void applyKeySignature(final int measureIndex) {

        // For measure 0 on a staff that is neither tablature nor showing stems, scale elements
        // already present in the renderer are kept as they are and nothing else is changed.
        if (measureIndex == 0 && getRenderer().getElements() != null && !isTablature() && !showStems()) {
            return;
        }

        // The key is read from the default part, whose measures the score view checked for a key
        // (part 0 without one). The measure at measureIndex must have attributes with a key.
        final Part keyPart = defaultPart != null ? defaultPart : score.getParts().get(0);
        final Key currentKey = keyPart.getMeasures().get(measureIndex).getAttributes().getKey();

        checkKeyRange(currentKey);

        // Major and minor keys with the same fifths share an index here: fifths 2 gives 9, naming
        // "D" with F and C raised.
        final int fifthsSteps = keyFifthsIndex(currentKey);

        final Pitch[] notesList = createKeyNotes(fifthsSteps);
        final String key = TabStaffLayout.accidentalNames[fifthsSteps];

        // Only measure 0 replaces the renderer's title and elements; later measures leave them
        // alone and use the map, so the opening key stays the title.
        if (measureIndex == 0) {
            getRenderer().setTitle(key);
            getRenderer().setElements(notesList);
        } else {
            // The map is created lazily on the first later measure and seeded with the opening
            // title and elements, so it holds the measure-0 key alongside every later one.
            // Example: opening fifths 0 major stores "C"; a later measure with fifths 2 adds "D"
            // with its own scale.
            if (renderer.getElementsByPart() == null) {
                renderer.setElementsByPart(new HashMap<String, Pitch[]>());
                renderer.getElementsByPart().put(renderer.getTitle(), renderer.getElements());
            }
            // The first scale stored under a name wins; returning to a key already in the map does
            // not replace its entry.
            if (renderer.getElementsByPart().get(key) == null) {
                renderer.getElementsByPart().put(key, notesList);
            }
            // Set for every later measure this method handles, including one whose key matches the
            // opening key.
            setHasCustomTuning(true);
        }
    }

    /**
     * Stores the opening key only once per renderer: after the first tablature or stems call sets
     * elements, the guard returns on every later call. When only percussionKey is true, the guard
     * passes but nothing is stored below, so repeated calls do the same work each time.
     */
    public void initTabKey(boolean percussionKey) {
        if (!(isTablature() || showStems() || percussionKey) || getRenderer().getElements() != null) {
            return;
        }

        // Always reads part 0, measure 0, even when a default part is set; that measure must have
        // attributes with a key.
        final Key currentKey = score.getParts().get(0).getMeasures().get(0).getAttributes().getKey();

        checkKeyRange(currentKey);
        // Unlike keyFifthsIndex, a minor key keeps the +15 until after the title is chosen, so the
        // title comes from the upper half of accidentalNames. Example: fifths -1 minor gives 21,
        // naming "D".
        int fifthsSteps = 7;
        if ("major".equals(currentKey.getMode())) {
            fifthsSteps += currentKey.getFifths();
            getRenderer().setVisible(true);
        } else if ("minor".equals(currentKey.getMode())) {
            fifthsSteps += currentKey.getFifths() + 15;
        }

        // A percussion-only call passes the guard but skips this block, so it only switches the
        // renderer visible for a major key.
        if (isTablature() || showStems()) {

            // the title uses the index before the minor offset is removed
            getRenderer().setTitle(TabStaffLayout.accidentalNames[fifthsSteps]);

            // With the 15 removed the minor index equals 7 + fifths, so the scale matches the
            // major key with the same fifths: fifths -1 minor becomes 6, the scale with B flat,
            // while the title stays "D".
            if ("minor".equals(currentKey.getMode())) {
                fifthsSteps -= 15;
            }

            final Pitch step1;
            final Pitch step2;
            final Pitch step3;
            final Pitch step4;
            final Pitch step5;
            final Pitch step6;
            final Pitch step7;

            // The same table as createKeyNotes; a change to one must be copied to the other or the
            // two paths give different scales for the same key.
            switch (fifthsSteps) {

                case 0:
                    step1 = new Pitch();
                    step1.setStep("C");
                    step1.setOctave(4);
                    step1.setAlter(-1);
                    step2 = new Pitch();
                    step2.setStep("D");
                    step2.setOctave(4);
                    step2.setAlter(-1);
                    step3 = new Pitch();
                    step3.setStep("E");
                    step3.setOctave(4);
                    step3.setAlter(-1);
                    step4 = new Pitch();
                    step4.setStep("F");
                    step4.setOctave(4);
                    step4.setAlter(-1);
                    step5 = new Pitch();
                    step5.setStep("G");
                    step5.setOctave(4);
                    step5.setAlter(-1);
                    step6 = new Pitch();
                    step6.setStep("A");
                    step6.setOctave(4);
                    step6.setAlter(-1);
                    step7 = new Pitch();
                    step7.setStep("B");
                    step7.setOctave(4);
                    step7.setAlter(-1);
                    break;
                case 1:
                    step1 = new Pitch();
                    step1.setStep("G");
                    step1.setOctave(3);
                    step1.setAlter(-1);
                    step2 = new Pitch();
                    step2.setStep("A");
                    step2.setOctave(3);
                    step2.setAlter(-1);
                    step3 = new Pitch();
                    step3.setStep("B");
                    step3.setOctave(3);
                    step3.setAlter(-1);
                    step4 = new Pitch();
                    step4.setStep("C");
                    step4.setOctave(4);
                    step4.setAlter(-1);
                    step5 = new Pitch();
                    step5.setStep("D");
                    step5.setOctave(4);
                    step5.setAlter(-1);
                    step6 = new Pitch();
                    step6.setStep("E");
                    step6.setOctave(4);
                    step6.setAlter(-1);
                    step7 = new Pitch();
                    step7.setStep("F");
                    step7.setOctave(4);
                    break;
                case 2:
                    step1 = new Pitch();
                    step1.setStep("D");
                    step1.setOctave(4);
                    step1.setAlter(-1);
                    step2 = new Pitch();
                    step2.setStep("E");
                    step2.setOctave(4);
                    step2.setAlter(-1);
                    step3 = new Pitch();
                    step3.setStep("F");
                    step3.setOctave(4);
                    step4 = new Pitch();
                    step4.setStep("G");
                    step4.setOctave(4);
                    step4.setAlter(-1);
                    step5 = new Pitch();
                    step5.setStep("A");
                    step5.setOctave(4);
                    step5.setAlter(-1);
                    step6 = new Pitch();
                    step6.setStep("B");
                    step6.setOctave(4);
                    step6.setAlter(-1);
                    step7 = new Pitch();
                    step7.setStep("C");
                    step7.setOctave(5);
                    break;
                case 3:
                    step1 = new Pitch();
                    step1.setStep("A");
                    step1.setOctave(4);
                    step1.setAlter(-1);
                    step2 = new Pitch();
                    step2.setStep("B");
                    step2.setOctave(4);
                    step2.setAlter(-1);
                    step3 = new Pitch();
                    step3.setStep("C");
                    step3.setOctave(5);
                    step4 = new Pitch();
                    step4.setStep("D");
                    step4.setOctave(5);
                    step4.setAlter(-1);
                    step5 = new Pitch();
                    step5.setStep("E");
                    step5.setOctave(5);
                    step5.setAlter(-1);
                    step6 = new Pitch();
                    step6.setStep("F");
                    step6.setOctave(5);
                    step7 = new Pitch();
                    step7.setStep("G");
                    step7.setOctave(5);
                    break;
                case 4:
                    step1 = new Pitch();
                    step1.setStep("E");
                    step1.setOctave(4);
                    step1.setAlter(-1);
                    step2 = new Pitch();
                    step2.setStep("F");
                    step2.setOctave(4);
                    step3 = new Pitch();
                    step3.setStep("G");
                    step3.setOctave(4);
                    step4 = new Pitch();
                    step4.setStep("A");
                    step4.setOctave(4);
                    step4.setAlter(-1);
                    step5 = new Pitch();
                    step5.setStep("B");
                    step5.setOctave(4);
                    step5.setAlter(-1);
                    step6 = new Pitch();
                    step6.setStep("C");
                    step6.setOctave(5);
                    step7 = new Pitch();
                    step7.setStep("D");
                    step7.setOctave(5);
                    break;
                case 5:
                    step1 = new Pitch();
                    step1.setStep("B");
                    step1.setOctave(3);
                    step1.setAlter(-1);
                    step2 = new Pitch();
                    step2.setStep("C");
                    step2.setOctave(4);
                    step3 = new Pitch();
                    step3.setStep("D");
                    step3.setOctave(4);
                    step4 = new Pitch();
                    step4.setStep("E");
                    step4.setOctave(4);
                    step4.setAlter(-1);
                    step5 = new Pitch();
                    step5.setStep("F");
                    step5.setOctave(4);
                    step6 = new Pitch();
                    step6.setStep("G");
                    step6.setOctave(5);
                    step7 = new Pitch();
                    step7.setStep("A");
                    step7.setOctave(5);
                    break;
                case 6:
                    step1 = new Pitch();
                    step1.setStep("F");
                    step1.setOctave(4);
                    step2 = new Pitch();
                    step2.setStep("G");
                    step2.setOctave(4);
                    step3 = new Pitch();
                    step3.setStep("A");
                    step3.setOctave(4);
                    step4 = new Pitch();
                    step4.setStep("B");
                    step4.setOctave(4);
                    step4.setAlter(-1);
                    step5 = new Pitch();
                    step5.setStep("C");
                    step5.setOctave(5);
                    step6 = new Pitch();
                    step6.setStep("D");
                    step6.setOctave(5);
                    step7 = new Pitch();
                    step7.setStep("E");
                    step7.setOctave(5);
                    break;

                case 8:
                    step1 = new Pitch();
                    step1.setStep("G");
                    step1.setOctave(4);
                    step2 = new Pitch();
                    step2.setStep("A");
                    step2.setOctave(4);
                    step3 = new Pitch();
                    step3.setStep("B");
                    step3.setOctave(4);
                    step4 = new Pitch();
                    step4.setStep("C");
                    step4.setOctave(5);
                    step5 = new Pitch();
                    step5.setStep("D");
                    step5.setOctave(5);
                    step6 = new Pitch();
                    step6.setStep("E");
                    step6.setOctave(5);
                    step7 = new Pitch();
                    step7.setStep("F");
                    step7.setOctave(5);
                    step7.setAlter(1);
                    break;
                case 9:
                    step1 = new Pitch();
                    step1.setStep("D");
                    step1.setOctave(4);
                    step2 = new Pitch();
                    step2.setStep("E");
                    step2.setOctave(4);
                    step3 = new Pitch();
                    step3.setStep("F");
                    step3.setOctave(4);
                    step3.setAlter(1);
                    step4 = new Pitch();
                    step4.setStep("G");
                    step4.setOctave(4);
                    step5 = new Pitch();
                    step5.setStep("A");
                    step5.setOctave(4);
                    step6 = new Pitch();
                    step6.setStep("B");
                    step6.setOctave(4);
                    step7 = new Pitch();
                    step7.setStep("C");
                    step7.setOctave(5);
                    step7.setAlter(1);

                    break;
                case 10:
                    step1 = new Pitch();
                    step1.setStep("A");
                    step1.setOctave(4);
                    step2 = new Pitch();
                    step2.setStep("B");
                    step2.setOctave(4);
                    step3 = new Pitch();
                    step3.setStep("C");
                    step3.setOctave(5);
                    step3.setAlter(1);
                    step4 = new Pitch();
                    step4.setStep("D");
                    step4.setOctave(5);
                    step5 = new Pitch();
                    step5.setStep("E");
                    step5.setOctave(5);
                    step6 = new Pitch();
                    step6.setStep("F");
                    step6.setOctave(5);
                    step6.setAlter(1);
                    step7 = new Pitch();
                    step7.setStep("G");
                    step7.setOctave(5);
                    step7.setAlter(1);
                    break;
                case 11:
                    step1 = new Pitch();
                    step1.setStep("E");
                    step1.setOctave(4);
                    step2 = new Pitch();
                    step2.setStep("F");
                    step2.setOctave(4);
                    step2.setAlter(1);
                    step3 = new Pitch();
                    step3.setStep("G");
                    step3.setOctave(4);
                    step3.setAlter(1);
                    step4 = new Pitch();
                    step4.setStep("A");
                    step4.setOctave(4);
                    step5 = new Pitch();
                    step5.setStep("B");
                    step5.setOctave(4);
                    step6 = new Pitch();
                    step6.setStep("C");
                    step6.setOctave(5);
                    step6.setAlter(1);
                    step7 = new Pitch();
                    step7.setStep("D");
                    step7.setOctave(5);
                    step7.setAlter(1);
                    break;
                case 12:
                    step1 = new Pitch();
                    step1.setStep("B");
                    step1.setOctave(3);
                    step2 = new Pitch();
                    step2.setStep("C");
                    step2.setOctave(4);
                    step2.setAlter(1);
                    step3 = new Pitch();
                    step3.setStep("D");
                    step3.setOctave(4);
                    step3.setAlter(1);
                    step4 = new Pitch();
                    step4.setStep("E");
                    step4.setOctave(4);
                    step5 = new Pitch();
                    step5.setStep("F");
                    step5.setOctave(4);
                    step5.setAlter(1);
                    step6 = new Pitch();
                    step6.setStep("G");
                    step6.setOctave(4);
                    step6.setAlter(1);
                    step7 = new Pitch();
                    step7.setStep("A");
                    step7.setOctave(4);
                    step7.setAlter(1);
                    break;
                case 13:
                    step1 = new Pitch();
                    step1.setStep("F");
                    step1.setOctave(4);
                    step1.setAlter(1);
                    step2 = new Pitch();
                    step2.setStep("G");
                    step2.setOctave(4);
                    step2.setAlter(1);
                    step3 = new Pitch();
                    step3.setStep("A");
                    step3.setOctave(4);
                    step3.setAlter(1);
                    step4 = new Pitch();
                    step4.setStep("B");
                    step4.setOctave(4);
                    step5 = new Pitch();
                    step5.setStep("C");
                    step5.setOctave(5);
                    step5.setAlter(1);
                    step6 = new Pitch();
                    step6.setStep("D");
                    step6.setOctave(5);
                    step6.setAlter(1);
                    step7 = new Pitch();
                    step7.setStep("E");
                    step7.setOctave(5);
                    step7.setAlter(1);
                    break;
                case 14:
                    step1 = new Pitch();
                    step1.setStep("C");
                    step1.setOctave(4);
                    step1.setAlter(1);
                    step2 = new Pitch();
                    step2.setStep("D");
                    step2.setOctave(4);
                    step2.setAlter(1);
                    step3 = new Pitch();
                    step3.setStep("E");
                    step3.setOctave(4);
                    step3.setAlter(1);
                    step4 = new Pitch();
                    step4.setStep("F");
                    step4.setOctave(4);
                    step4.setAlter(1);
                    step5 = new Pitch();
                    step5.setStep("G");
                    step5.setOctave(4);
                    step5.setAlter(1);
                    step6 = new Pitch();
                    step6.setStep("A");
                    step6.setOctave(4);
                    step6.setAlter(1);
                    step7 = new Pitch();
                    step7.setStep("B");
                    step7.setOctave(4);
                    step7.setAlter(1);
                    break;
                default:
                    step1 = new Pitch();
                    step1.setStep("C");
                    step1.setOctave(4);
                    step2 = new Pitch();
                    step2.setStep("D");
                    step2.setOctave(4);
                    step3 = new Pitch();
                    step3.setStep("E");
                    step3.setOctave(4);
                    step4 = new Pitch();
                    step4.setStep("F");
                    step4.setOctave(4);
                    step5 = new Pitch();
                    step5.setStep("G");
                    step5.setOctave(4);
                    step6 = new Pitch();
                    step6.setStep("A");
                    step6.setOctave(4);
                    step7 = new Pitch();
                    step7.setStep("B");
                    step7.setOctave(4);
                    break;
            }

            final Pitch[] notesList = new Pitch[]{
                    step1, step2, step3, step4, step5, step6, step7
            };
            // Storing elements here is what makes the guard at the top return on the next call.
            getRenderer().setElements(notesList);
        }
    }

    /**
     * Works in two ways: the first call with a usable part builds repeatMarks from that part's
     * barlines, and every call after the marks exist only makes marks at or beyond measureCount
     * usable again, ignoring the part.
     */
    public void applyRepeats(final int measureCount, final Part currentPart) {
        final Part repeatsPart;
        // A null currentPart falls back to defaultPart; if both are null and no marks exist yet
        // the method returns without building anything.
        if (currentPart == null) {
            repeatsPart = defaultPart;
        } else {
            repeatsPart = currentPart;
        }

        if (repeatMarks != null) {
            for (final Setting repeatSetting : repeatMarks) {
                // Example: with marks whose primaries are 5 and 4, applyRepeats(4, part) sets both
                // back to unused, while applyRepeats(5, part) resets only the first, leaving the
                // second as already taken.
                if (repeatSetting.getPrimary() >= measureCount) {
                    repeatSetting.setEnabled(false);
                }
            }
            // Cleared so nextRepeatTarget answers again after the last mark had been used.
            repeatsExhausted = false;
            return;
        }

        if (repeatsPart == null) {
            return;
        }

        // Built once from a single part; later calls never rebuild it, even when a different part
        // is passed.
        repeatMarks = new ArrayList<>();
        // Defaults to measure 0, so a backward repeat with no earlier forward repeat jumps to the
        // start. It is not reset after use, so a second backward repeat with no new forward repeat
        // reuses the last forward position.
        int forwardPosition = 0;
        int reprisePosition = -1;
        // Always equals index within the loop.
        int lastCounter;
        final int simpleMeasureCount = repeatsPart.getMeasures().size();
        for (int index = 0; index < simpleMeasureCount; index++) {
            lastCounter = index;
            final Measure measure = repeatsPart.getMeasures().get(index);

            if (measure.getBarline() != null && measure.getBarline().getRepeat() != null) {
                if ("forward".equals(measure.getBarline().getRepeat().getDirection())) {
                    forwardPosition = index;
                } else if ("backward".equals(measure.getBarline().getRepeat().getDirection())) {

                    int endingPosition = index;
                    // Walks from the backward-repeat measure itself down to measure 0 and stops at
                    // the first barline ending that reports isStop. If none is found,
                    // endingPosition stays at the backward-repeat measure, so the reprise becomes
                    // the measure just before it.
                    for (int reprisePos = index; reprisePos >= 0; reprisePos--) {
                        final Measure measureEnding = repeatsPart.getMeasures().get(reprisePos);

                        if (measureEnding.getBarline() == null || measureEnding.getBarline().getEnding() == null) {
                            continue;
                        }

                        if (measureEnding.getBarline().getEnding().isStop()) {
                            endingPosition = reprisePos;
                            break;
                        }
                    }

                    // only the first backward repeat determines the reprise position
                    if (reprisePosition < 0) {
                        // An ending stop at measure 0 gives reprise position 0 rather than -1.
                        if (endingPosition > 0) {
                            reprisePosition = endingPosition - 1;
                        } else {
                            reprisePosition = 0;
                        }
                    }

                    // Each backward repeat adds two marks, both unused. The first jumps from the
                    // backward-repeat measure to forwardPosition; the second jumps from the
                    // reprise measure to just past the backward repeat. Example: measures 0 to 7,
                    // forward at 2, backward at 5, no endings: marks (5 to 2) and (4 to 6), so the
                    // second time measure 4 is reached measure 5 is skipped.
                    final Setting repeatSetting1 = new Setting();
                    repeatSetting1.setEnabled(false);
                    repeatSetting1.setPrimary(lastCounter);
                    repeatSetting1.setSecondary(forwardPosition);
                    repeatMarks.add(repeatSetting1);
                    final Setting repeatSetting2 = new Setting();
                    repeatSetting2.setEnabled(false);
                    repeatSetting2.setPrimary(reprisePosition);
                    repeatSetting2.setSecondary(lastCounter + 1);
                    repeatMarks.add(repeatSetting2);
                }
            }
        }
    }

    /**
     * Given the current measure index, returns the measure to jump to, or -1 to go on to the next
     * measure normally.
     */
    public int nextRepeatTarget(final int measureCount) {
        if (repeatMarks == null || repeatsExhausted) {
            return -1;
        }

        for (final Setting repeatSetting : repeatMarks) {
            // An enabled mark has already been taken, so it is passed over.
            if (repeatSetting.isEnabled()) {
                continue;
            }

            // Marks are checked in list order, and the search stops at the first unused mark
            // beyond the current measure. With marks (5 to 2) and (4 to 6), calls for measures 0
            // to 4 return -1 while the first mark is unused, because primary 5 is greater and ends
            // the search.
            if (repeatSetting.getPrimary() > measureCount) {
                break;
            }

            // Continuing the example: at measure 5 the first mark returns 2; at measure 4 the
            // first mark is skipped as used and the second returns 6.
            if (repeatSetting.getPrimary() == measureCount) {
                // indexOf finds this mark's position; using the last mark sets repeatsExhausted,
                // after which every call returns -1 until applyRepeats clears it.
                if (repeatMarks.indexOf(repeatSetting) == repeatMarks.size() - 1) {
                    repeatsExhausted = true;
                }
                repeatSetting.setEnabled(true);
                return repeatSetting.getSecondary();
            }

        }

        return -1;
    }

    /**
     * Uses keyFifthsIndex, so a minor key gets the name of the major key with the same fifths
     * (fifths 0 minor gives "C"), unlike initTabKey's title (fifths 0 minor gives "A"). Example:
     * fifths 3 major gives index 10, "A". For a major key it also switches the renderer visible.
     */
    public String getKeyName(final Key sourceKey) {
        final int fifthsSteps = keyFifthsIndex(sourceKey);
        return TabStaffLayout.accidentalNames[fifthsSteps];
    }

}
