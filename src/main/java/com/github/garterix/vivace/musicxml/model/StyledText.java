/*
 * Holds a string with its paint style and two positions: an anchor that the text is arranged
 * around, and the x/y origin passed to Canvas.drawText. layout and updateText measure the string
 * with the given Paint and derive an x and y that centre it on the anchor. translate and
 * shiftAnchorX move the origin together with the anchor, and draw paints at the origin. The Paint
 * is shared, so the measuring methods leave this object's text size on it.
 */
package com.github.garterix.vivace.musicxml.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class StyledText {
    protected float x;
    protected float y;
    protected float width;
    protected String text;
    protected int color;
    protected float textSize;
    protected Typeface typeface;
    protected boolean colorSet;
    private float anchorX;
    private float anchorY;


    /**
     * -(top+bottom)/2 is the distance from the middle of the font box down to the baseline: with
     * top -30 and bottom 8 it is 11. Because this is integer division, odd sums are truncated
     * toward zero.
     */
    public static float baselineOffset(Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int bottom = fm.bottom;
        int top = fm.top;
        return -(top+bottom)/2;
    }

    /**
     * Not halved: top -30 and bottom 8 give 22.
     */
    public float negatedBaseline(Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return -(fm.bottom+fm.top);

    }

    /**
     * Runs layout with the stored text and anchor so that width, x and y follow the new size.
     */
    public void setTextSize(final Paint paint, float textSize) {
        this.textSize = textSize;
        StyledText.this.layout(paint, this.text, this.anchorX, this.anchorY);
    }

    public StyledText copyTranslated(float tx, float ty) {
        // copy carries only the style, so the position and anchors are copied here before the
        // shift.
        StyledText text = this.copy();
        text.x=this.x;
        text.y=this.y;
        text.anchorX=this.anchorX;
        text.anchorY=this.anchorY;
        text.translate(tx, ty);
        return text;
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public void translate(float tx, float ty) {
        this.x+=tx;
        this.y+=ty;
        this.anchorX+=tx;
        this.anchorY+=ty;
    }

    public void copyFrom(StyledText text) {
        this.setTextSizeValue(text.getTextSize());
        this.setColor(text.getColor());
        this.setTypeface(text.getTypeface());
    }

    public void draw(Canvas canvas, Paint paint) {
        // The style reaches the Paint only once a colour has been set; otherwise drawing uses the
        // Paint's current colour, size and typeface.
        if (this.colorSet){
            paint.setColor(this.color);
            paint.setTextSize(this.textSize);
            paint.setTypeface(this.typeface);
        }

        canvas.drawText(text, x, y, paint);

    }

    public void setText(String text) {
        this.text = text;
    }

    public void layoutCentered(Paint paint, String text, float anchorX, float anchorY) {
        this.layout(paint, text, anchorX, anchorY);
        // After centring, x is moved back to the anchor so the text starts there, and anchorX
        // becomes the text's middle: for anchorX 100 and width 40, x is 100 and anchorX becomes
        // 120.
        this.x=anchorX;
        this.anchorX = anchorX+ width /2;
    }

    public void setColorSet(boolean colorSet) {
        this.colorSet = colorSet;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void shiftAnchorX(float anchorX) {
        // Moves x by the same amount as the anchor, keeping their distance: x 30, anchorX 50 and a
        // new anchor 70 give x 50.
        float shift =anchorX-this.anchorX;
        this.x += shift;
        this.anchorX = anchorX;
    }

    public StyledText copy() {
        StyledText text = new StyledText();
        text.setTextSizeValue(this.textSize);
        text.setColor(this.color);
        text.setTypeface(this.typeface);
        // setColor sets colorSet, so this call restores the source's flag; the text, width and
        // positions stay unset.
        text.setColorSet(this.colorSet);
        return text ;
    }

    public void setColor(int color) {
        this.color=color;
        this.colorSet=true;
    }

    public void setTextSizeValue(float textSize) {
        this.textSize = textSize;
    }

    public float measureWidth(Paint paint){
        paint.setTextSize(this.textSize);
        return paint.measureText(this.text);

    }

    public float getWidth() {
        return this.width;
    }

    public StyledText shiftedCopy(float moveResX, float moveResY) {
        float newAnchorX = this.anchorX+moveResX;
        float newAnchorY = this.anchorY+moveResY;
        StyledText t2 = new StyledText();
        t2.setColor(this.color);
        t2.setTextSizeValue(this.textSize);
        t2.setAnchorX(newAnchorX);
        t2.setAnchorY(newAnchorY);
        return t2;
    }

    public Object makeCopy() {
        return this.copy();
    }

    // centers the text horizontally on anchorX and vertically on anchorY
    public void layout(Paint paint, String s, float anchorX, float anchorY) {
        this.text = s;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        paint.setTextSize(this.textSize);
        paint.setTypeface(this.typeface);
        this.width = paint.measureText(s);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int bottom = fm.bottom;
        int top = fm.top;
        // Same offset as baselineOffset; for anchor (100, 50), width 40, top -30 and bottom 8, x
        // becomes 80 and y becomes 61.
        float offset = -(top+bottom)/2;
        this.x=this.anchorX-this.width/2;
        this.y=anchorY+offset;
    }

    public String getText() {
        return text;
    }

    /**
     * Repeats layout's arithmetic against the stored anchor, so a new string stays centred where
     * the old one was.
     */
    public void updateText(String stringValue, Paint paint) {
        this.text=stringValue;
        paint.setTextSize(this.textSize);
        paint.setTypeface(this.typeface);
        this.width = paint.measureText(stringValue);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int bottom = fm.bottom;
        int top = fm.top;
        float offset = -(top+bottom)/2;
        this.x=this.anchorX-this.width/2;
        this.y=anchorY+offset;
    }

    public int getColor() {
        return color;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    public float getX() {
        return this.x;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getTextSize() {
        return textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setXCoordinate(float x) {
        this.x = x;
    }

}
