package com.github.garterix.vivace.musicxml.layout;

import android.graphics.RectF;

import java.util.List;

/**
 * Placement of one part and voice in the game view: its grid row and column, bounds, font size,
 * spacing and the measure blocks drawn in it.
 */
public class GameLayout {
    private int voiceIndex;
    private float spacing;
    private int partIndex;
    private int row;
    private int column;
    private RectF bounds;
    private List<MeasureBlock> bars;
    private float fontSize;

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setBars(List<MeasureBlock> bars) {
        this.bars = bars;
    }

    public int getColumn() {
        return column;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * The argument named staff is stored as the row.
     */
    public void setRow(int staff) {
        this.row = staff;
    }

    public int getRow() {
        return row;
    }

    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    public int getPartIndex() {
        return partIndex;
    }

    public void setVoiceIndex(int voiceIndex) {
        this.voiceIndex = voiceIndex;
    }

    public int getVoiceIndex() {
        return voiceIndex;
    }

    public float getFontSize() {
        return fontSize;
    }

    public List<MeasureBlock> getBars() {
        return bars;
    }
}
