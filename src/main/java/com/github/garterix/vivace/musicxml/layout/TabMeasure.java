/*
 * Holds the layout data for one measure of one tab staff: bounds, horizontal progress range,
 * fingering and tie positions, line count and fret offset. Layout code fills it through setters,
 * and drawing code reads it back by measure index.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.RectF;

import java.util.List;

/**
 * Sized and positioned layout guide for a single measure in a single staff in tab.
 */
public class TabMeasure {

    private int measureIndex;
    private RectF bounds;
    /**
     * The line count is shown beside the measure as one or two digit glyphs.
     */
    private int lineCount;
    private int staffRef;
    /**
     * Together with endProgress, this forms the half-open range tested by `containsX`.
     */
    private float startProgress;
    private float endProgress;
    private boolean tied;
    /**
     * Only numbered measures get the fret-offset and line-count labels.
     */
    private boolean numbered;
    private int fretOffset;
    /**
     * Set through `setTabPositions` and read back through `getNotes`; both refer to this one list.
     */
    private List<ChordFingering> notes;
    private List<ChordFingering> ties;
    private String label;

    public boolean isNumbered() {
        return numbered;
    }

    public int getFretOffset() {
        return fretOffset;
    }

    public List<ChordFingering> getNotes() {
        return notes;
    }

    public boolean isTied() {
        return tied;
    }

    /**
     * Half-open range: x equal to startProgress is inside, x equal to endProgress belongs to the next measure, so
     * adjacent measures never both claim a point.
     */
    public boolean containsX(float x){
        return x >= startProgress && x < endProgress;
    }

    public int getStaffRef() {
        return staffRef;
    }

    public void setMeasureIndex(int measureIndex) {
        this.measureIndex = measureIndex;
    }

    public float getEndProgress() {
        return endProgress;
    }

    public List<ChordFingering> getTies() {
        return ties;
    }

    public int getLineCount() {
        return lineCount;
    }

    public float getStartProgress() {
        return startProgress;
    }

    public int getMeasureIndex() {
        return measureIndex;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setFretOffset(int fretOffset) {
        this.fretOffset = fretOffset;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTies(List<ChordFingering> ties) {
        this.ties = ties;
    }

    public void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }

    /**
     * Stores the list itself, so later changes the caller makes to it are seen here.
     */
    public void setTabPositions(List<ChordFingering> notes) {
        this.notes = notes;
    }

    public void setTied(boolean tied) {
        this.tied = tied;
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
    }

    public void setStaffRef(int staffRef) {
        this.staffRef = staffRef;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }

}
