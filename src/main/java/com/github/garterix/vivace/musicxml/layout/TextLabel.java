package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Typeface;

/**
 * Plain holder for a string with its position, size and typeface; nothing here measures or draws
 * it.
 */
public class TextLabel {
    private String text;
    private float width;
    private float height;
    private float x;
    /**
     * y has a setter only, so it can be written but not read back here.
     */
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    private Typeface typeface;
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
