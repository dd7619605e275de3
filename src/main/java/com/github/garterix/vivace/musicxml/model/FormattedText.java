/*
 * Holds a number, a text and a type string plus three boolean flags, each set and read through
 * plain accessors. Nothing here parses XML, so other code must fill it through the setters.
 */
package com.github.garterix.vivace.musicxml.model;

/**
 * A barline ending; the start, stop and discontinue flags default to false until set.
 */
public class FormattedText {

    /**
     * These three fields have package access, so code in this package can also write them without
     * the setters.
     */
    String number;

    String text;

    String type;

    private boolean start;

    private boolean stop;

    private boolean discontinue;

    public void setType(String type) {
        this.type = type;
    }

    public void setDiscontinue(boolean discontinue) {
        this.discontinue = discontinue;
    }

    public boolean isStart() {
        return start;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public boolean isStop() {
        return stop;
    }

    public String getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public String getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }
}
