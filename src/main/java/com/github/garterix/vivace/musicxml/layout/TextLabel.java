/*
 * Holds a label's text, position, text size, colour and typeface as plain fields with accessors.
 * It draws nothing and applies no defaults beyond Java's zeros and nulls.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Typeface;

public class TextLabel {
    private String text;
    private float x;
    private float y;
    /**
     * Zero until setTextSize is called; nothing here checks the value.
     */
    private float textSize;
    /**
     * color has a setter only, so it can be written but not read back here.
     */
    private float color;

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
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

    public void setColor(float color) {
        this.color = color;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
