package com.github.garterix.vivace.musicxml.model;

/**
 * A plain text holder.
 */
public class Label {
    private String text;

    public String getDirection() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
