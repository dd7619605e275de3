package com.github.garterix.vivace.musicxml.model;

/**
 * The direction of a repeat barline.
 */
public class Label {
    private String direction;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
