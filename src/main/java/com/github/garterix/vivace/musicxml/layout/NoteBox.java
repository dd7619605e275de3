package com.github.garterix.vivace.musicxml.layout;

import android.graphics.RectF;

/**
 * Game box for one sounded note: its index in the measure's boxes and in the measure's notes, its
 * rectangle, its start and end as fractions of the whole score, and its play state. minX and maxX
 * are stored apart from the rectangle and are not derived from it here.
 */
public class NoteBox {
    private int noteIndex;
    private boolean hit;
    private int index;
    private float minX;
    private boolean wrong;
    private boolean active;
    private boolean done;
    private RectF rect;
    private float maxX;
    private boolean completed;

    public int getNoteIndex() {
        return noteIndex;
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }

    public void setNoteIndex(int noteIndex) {
        this.noteIndex = noteIndex;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDone() {
        return done;
    }

    public void setHit(boolean hit) {
        this.hit = hit;
    }

    public boolean isActive() {
        return active;
    }

    public int getIndex() {
        return index;
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public boolean isWrong() {
        return wrong;
    }

    public boolean isHit() {
        return hit;
    }

    public RectF getRect() {
        return rect;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
