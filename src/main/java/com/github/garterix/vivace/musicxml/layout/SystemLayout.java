/*
 * Holds the layout state of one system of measures. That state covers its bounds and one rectangle
 * per row, the horizontal metrics that place measure separators, and the time-signature numbers.
 * It also holds the measures themselves and the pitch arrays, both overall and per part. Besides
 * plain accessors, it keeps a lazily computed note total that setMeasures invalidates, and it can
 * reset the fingering state of every note.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.RectF;

import com.github.garterix.vivace.musicxml.model.Pitch;

import java.util.List;
import java.util.Map;

public class SystemLayout {
    private String title;
    private int rowCount;
    private float totalHeight;
    private RectF bounds;
    /**
     * Holds one rectangle per row; StaffLines builds one set of lines for each entry.
     */
    private List<RectF> rowBounds;
    private List<TabMeasure> measures;
    private Pitch[] elements;
    private Map<String, Pitch[]> elementsByPart;
    private int partIndex;
    private boolean visible;
    private boolean highlighted;
    /**
     * startX and cellWidth give each measure separator's x as startX times (measure index + 1)
     * plus cellWidth, with measuresPerRow separators per row.
     */
    private float startX;
    private int beats;
    private int measureCount;
    private int beatUnits;
    private int beatType;
    private float marginTop;
    private float cellWidth;
    private int measuresPerRow;
    /**
     * Null means the note total has not been computed since the measures were last set.
     */
    private Integer cachedNoteCount;
    private boolean prepared;

    /** Whether the practice data of these measures has been built. */
    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public Map<String, Pitch[]> getElementsByPart() {
        return elementsByPart;
    }

    public Pitch[] getElements() {
        return elements;
    }

    public void setTotalHeight(float totalHeight) {
        this.totalHeight = totalHeight;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public String getTitle() {
        return title;
    }

    public int getMeasuresPerRow() {
        return measuresPerRow;
    }

    public List<RectF> getRowBounds() {
        return rowBounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRowBounds(List<RectF> rowBounds) {
        this.rowBounds = rowBounds;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setElementsByPart(Map<String, Pitch[]> elementsByPart) {
        this.elementsByPart = elementsByPart;
    }

    public float getTotalHeight() {
        return totalHeight;
    }

    public int getBeatUnits() {
        return beatUnits;
    }

    /**
     * Sets the flag that isHighlighted reports.
     */
    public void setActive(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setElements(Pitch[] elements) {
        this.elements = elements;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartX() {
        return startX;
    }

    public int getBeats() {
        return beats;
    }

    public void setBeats(int beats) {
        this.beats = beats;
    }

    public int getMeasureCount() {
        return measureCount;
    }

    /**
     * Replacing the list clears the cached total, so the next getNoteCount recounts.
     */
    public void setMeasures(List<TabMeasure> measures) {
        this.measures = measures;
        this.cachedNoteCount = null;
    }

    public boolean isVisible() {
        return visible;
    }

    public List<TabMeasure> getMeasures() {
        return measures;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getBeatType() {
        return beatType;
    }

    /**
     * Clears the barre flag and sets the current string to 0 for every fingering in every measure;
     * the measures list must already be set.
     */
    public void resetNoteStates() {
        for (TabMeasure measure : measures) {
            for (ChordFingering fingering : measure.getNotes()) {
                fingering.setBarre(false);
                fingering.setCurrentString(0);
            }
        }
    }

    /* total number of notes over all measures, cached until the measures change */
    public int getNoteCount() {
        // Counts once by summing each measure's note list size, so measures of 4, 3 and 0 notes
        // give 7. Later calls return the cached value. Only setMeasures clears the cache, so
        // adding or removing notes in the same list afterwards does not change the count until a
        // list is set again.
        if (this.cachedNoteCount == null) {
            this.cachedNoteCount = 0;
            for (TabMeasure measure : measures) {
                cachedNoteCount += measure.getNotes().size();
            }
        }
        return cachedNoteCount;
    }

    public int getPartIndex() {
        return partIndex;
    }

    public void setMeasuresPerRow(int measuresPerRow) {
        this.measuresPerRow = measuresPerRow;
    }

    public void setCellWidth(float cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setBeatType(int beatType) {
        this.beatType = beatType;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setBeatUnits(int beatUnits) {
        this.beatUnits = beatUnits;
    }

    public void setMeasureCount(int measureCount) {
        this.measureCount = measureCount;
    }
}
