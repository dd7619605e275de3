/*
 * Draws one string at a fixed point with its own size, colour, typeface and anti-alias setting,
 * copying them onto the caller's Paint before drawing or measuring. Nothing is drawn until both
 * setText and setVisible(true) have been called, since visible starts false and a null text
 * returns early.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextPainter {
    private float x,y;
    private String text;
    private boolean visible;
    private float textSize;
    /**
     * Defaults to 0, which Android treats as fully transparent.
     */
    private int color;
    private Typeface typeface;
    private boolean antiAlias;

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (text == null) {
            return;
        }

        // When not visible nothing is drawn and the shared paint is left as it is.
        if (!isVisible()) {
            return;
        }
        applyPaint(paint);

        canvas.drawText(text,x,y,paint);
    }

    /**
     * Overwrites these four settings on the given paint and leaves them there after the call.
     */
    public void applyPaint(Paint paint) {
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setAntiAlias(antiAlias);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Measuring also applies the settings, so the width matches what draw would produce; unlike
     * draw, it does not check for a null text or for visibility.
     */
    public float measureText(Paint paint) {
        applyPaint(paint);
        return paint.measureText(text);
    }

    public void setX(float x) {
        this.x = x;

    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public void setY(float y) {
        this.y = y;
    }
}
