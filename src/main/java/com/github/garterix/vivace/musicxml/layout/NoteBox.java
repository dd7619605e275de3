package com.github.garterix.vivace.musicxml.layout;

import android.graphics.RectF;

/**
 * Layout box for one note or rest: its duration, staff line, position and notation flags. left and
 * top are stored apart from bounds and are not derived from it here.
 */
public class NoteBox {
    private int duration;
    private boolean tied;
    private int staffLine;
    private float top;
    private boolean accent;
    private boolean dotted;
    private boolean rest;
    private RectF bounds;
    private float left;

    public int getDuration() {
        return duration;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setRest(boolean rest) {
        this.rest = rest;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setStaffLine(int line) {
        this.staffLine = line;
    }

    public void setDotted(boolean dotted) {
        this.dotted = dotted;
    }

    public boolean isRest() {
        return rest;
    }

    public void setTied(boolean tied) {
        this.tied = tied;
    }

    public boolean isDotted() {
        return dotted;
    }

    public int getStaffLine() {
        return staffLine;
    }

    public float getTop() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public boolean isAccent() {
        return accent;
    }

    public boolean isTied() {
        return tied;
    }

    public RectF getBounds() {
        return bounds;
    }
}
