package com.github.garterix.vivace.musicxml.layout;

import android.graphics.RectF;

import com.github.garterix.vivace.musicxml.model.Pitch;

import java.util.List;
import java.util.Map;

/**
 * Holds one laid-out system: its measures, their boxes and bounds, margins, spacing and the note
 * range it covers.
 */
public class SystemLayout {
    private String title;
    private int width;
    private float height;
    private RectF bounds;
    private List<RectF> rowBounds;
    private List<TabMeasure> measures;
    private Pitch[] elements;
    private Map<String, Pitch[]> elementsByPart;
    private int partIndex;
    private boolean visible;
    private boolean highlighted;
    private float lineSpacing;
    private int measureIndex;
    private int columnStart;
    private int columnEnd;
    private int noteStart;
    private float marginTop;
    private float marginLeft;
    private int measuresPerRow;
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

    public void setTotalHeight(float height) {
        this.height = height;
    }

    public void setRowCount(int width) {
        this.width = width;
    }

    public float getCellWidth() {
        return marginLeft;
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
        return height;
    }

    public int getBeatUnits() {
        return columnEnd;
    }

    public void setActive(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getRowCount() {
        return width;
    }

    public void setElements(Pitch[] elements) {
        this.elements = elements;
    }

    public void setStartX(float spacing) {
        this.lineSpacing = spacing;
    }

    public float getStartX() {
        return lineSpacing;
    }

    public int getBeats() {
        return measureIndex;
    }

    public void setBeats(int measureIndex) {
        this.measureIndex = measureIndex;
    }

    public int getMeasureCount() {
        return columnStart;
    }

    public void setMeasures(List<TabMeasure> measures) {
        // Clearing the cache here keeps getNoteCount in step with the new list; a stale count
        // would survive any replaced measure list.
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
        return noteStart;
    }

    /**
     * Puts every fingering back to no barre and current string 0; measures must be set first, or
     * the loop throws on a null list.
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
        // Null marks the count as not yet computed, so an empty measure list caches a real zero
        // and is not recounted each call.
        if (this.cachedNoteCount == null) {
            this.cachedNoteCount = 0;
            for (TabMeasure measure : measures) {
                // The cache is reset only by setMeasures, so adding or removing notes inside an
                // existing measure leaves this count stale.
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

    public void setCellWidth(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setBeatType(int noteStart) {
        this.noteStart = noteStart;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setBeatUnits(int columnEnd) {
        this.columnEnd = columnEnd;
    }

    public void setMeasureCount(int columnStart) {
        this.columnStart = columnStart;
    }
}
