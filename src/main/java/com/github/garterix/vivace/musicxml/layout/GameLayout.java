/*
 * Plain mutable holder with no logic: each value is written and read only through its own setter
 * and getter, with nothing derived or checked. GameMusicInfoConfig carries one alongside a Part.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.RectF;

import java.util.List;

/**
 * Geometry of the game's tablature: the time signature's beats and beat unit, the column count,
 * cell and total widths, bounds and the measure blocks drawn in it.
 */
public class GameLayout {
    private int beatUnit;
    private float cellWidth;
    private int beats;
    private int measureCount;
    private int columnCount;
    /**
     * Stored as passed, like measureBlocks, so later changes by the caller show here.
     */
    private RectF bounds;
    private List<MeasureBlock> measureBlocks;
    /**
     * Set on its own; nothing here keeps it equal to cellWidth times columnCount.
     */
    private float totalWidth;
    private float startOffset;

    public float getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(float cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setMeasureBlocks(List<MeasureBlock> measureBlocks) {
        this.measureBlocks = measureBlocks;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    public void setMeasureCount(int measureCount) {
        this.measureCount = measureCount;
    }

    public int getMeasureCount() {
        return measureCount;
    }

    public void setBeats(int beats) {
        this.beats = beats;
    }

    public int getBeats() {
        return beats;
    }

    public void setBeatUnit(int beatUnit) {
        this.beatUnit = beatUnit;
    }

    public int getBeatUnit() {
        return beatUnit;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public List<MeasureBlock> getMeasureBlocks() {
        return measureBlocks;
    }
}
