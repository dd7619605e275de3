package com.github.garterix.vivace.musicxml.layout;

import android.graphics.RectF;

import java.util.List;

/**
 * Layout data for one measure on one staff. The float spacing lives in spacing2, while the field
 * named spacing holds the note boxes returned by getNotes.
 */
public class MeasureBlock {
    private float yOffset;
    private int staffIndex;
    private int beatCount;
    private List<NoteBox> spacing;
    private RectF bounds;
    private float spacing2;

    public float getSpacing() {
        return spacing2;
    }

    public void setSpacing(float spacing) {
        this.spacing2 = spacing;
    }

    public void setBeatCount(int beatCount) {
        this.beatCount = beatCount;
    }

    public int getBeatCount() {
        return beatCount;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setNotes(List<NoteBox> noteBoxes) {
        this.spacing = noteBoxes;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setStaffIndex(int staff) {
        this.staffIndex = staff;
    }

    public float getYOffset() {
        return yOffset;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getStaffIndex() {
        return staffIndex;
    }

    public List<NoteBox> getNotes() {
        return spacing;
    }
}
