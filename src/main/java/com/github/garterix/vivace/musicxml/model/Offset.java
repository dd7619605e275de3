/*
 * Holds an x and a y offset, each set separately; both default to 0.
 */
package com.github.garterix.vivace.musicxml.model;

public class Offset {
    private float offsetX;
    private float offsetY;

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
