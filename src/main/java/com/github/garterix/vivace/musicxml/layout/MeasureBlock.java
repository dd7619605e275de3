package com.github.garterix.vivace.musicxml.layout;

import android.graphics.RectF;

import java.util.List;

/**
 * Layout data for one measure of the game's tablature: its index, bounds, start and end as
 * fractions of the whole score, its length in sixteenth notes and its note boxes.
 */
public class MeasureBlock {
    private float startX;
    private int index;
    private int divisionCount;
    private List<NoteBox> noteBoxes;
    private RectF bounds;
    private float endX;

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public void setDivisionCount(int divisionCount) {
        this.divisionCount = divisionCount;
    }

    public int getDivisionCount() {
        return divisionCount;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setNoteBoxes(List<NoteBox> noteBoxes) {
        this.noteBoxes = noteBoxes;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getStartX() {
        return startX;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getIndex() {
        return index;
    }

    public List<NoteBox> getNoteBoxes() {
        return noteBoxes;
    }
}
