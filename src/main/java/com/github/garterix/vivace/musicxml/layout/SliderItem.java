/*
 * Draws a title with a horizontal slider to its right and keeps a value from 0 to 1 that is set by
 * dragging. A press on the track sets the inherited active flag and reports onDragStarted, and
 * drags then move the value. On release the final value goes to onLevelChanged before onDragEnded;
 * nothing is reported while dragging. setBounds must run before draw or a press, because it
 * computes the track ends and the thumb size.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.github.garterix.vivace.musicxml.util.HitTest;

public class SliderItem extends BaseControl {
    public void setValue(float value) {
        this.value = value;
    }

    public interface SliderListener {
        public void onLevelChanged(int index, float level);

        public void onDragStarted(int index);

        public void onDragEnded(int index);
    }

    /**
     * Fraction of the track from 0 at trackLeft to 1 at trackRight; onDrag clamps it, but setValue
     * stores it as given.
     */
    private float value;
    private SliderListener listener;
    private RectF trackRect;
    private float trackLeft, trackRight;
    private float thumbSize;
    private boolean disabled;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(getBounds().height() / 5);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        float baseline = -(metrics.bottom + metrics.top) / 2;
        canvas.drawText(getTitle(), getBounds().left, getBounds().centerY() + baseline, paint);
        // draw track and thumb
        if (!disabled) {
            // Example: a value of 0.25 on a track from 121 to 295 puts the thumb at 164.5, with
            // purple to its left and grey to its right.
            float pos = trackLeft + value * (trackRight - trackLeft);
            paint.setStrokeWidth(trackRect.width() / 10f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(0xffa576d4);
            canvas.drawLine(trackLeft, trackRect.centerY(), pos, trackRect.centerY(), paint);
            paint.setColor(0xffcccccc);
            canvas.drawLine(pos, trackRect.centerY(), trackRight, trackRect.centerY(), paint);
            paint.setStyle(Paint.Style.FILL);
            // A white disc at 90% of the thumb diameter drawn over a grey one leaves a thin grey
            // ring.
            float thumbPenSize = thumbSize * 0.9f;

            paint.setColor(0xffbbbbbb);
            canvas.drawCircle(pos, trackRect.centerY(), (thumbSize) / 2f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(pos, trackRect.centerY(), (thumbPenSize) / 2f, paint);
        }
    }

    @Override
    public void setBounds(RectF bounds) {
        super.setBounds(bounds);
        float trackWidth = bounds.width() * 200 / 295f;
        float trackHeight = bounds.height() * 26 / 50f;
        // trackRect is a square one track-height wide at the right edge; only its centre line and
        // width are used, for the line position, stroke width and thumb size.
        trackRect = new RectF(getBounds().right - trackHeight, getBounds().centerY() - trackHeight / 2, getBounds().right, getBounds().centerY() + trackHeight / 2);
        // Example: 295 by 50 bounds at left 0 give a trackWidth of 200 and a trackHeight of 26, so
        // the track runs from 121 to 295 and the thumb is about 24.1 across.
        trackLeft = bounds.right - trackWidth + trackHeight;
        trackRight = bounds.right;
        thumbSize = trackRect.width() * 26 / 28f;
    }

    public void setListener(SliderListener listener) {
        this.listener = listener;
    }



    @Override
    public boolean onTap(MotionEvent e) {
        return HitTest.contains(getBounds(),e);
    }

    @Override
    public boolean onDrag(MotionEvent e) {
        if (!active) {
            return false;
        }

        // Example: with the track from 121 to 295, an x of 208 gives 0.5; points past either end
        // clamp to 0 or 1.
        value = (e.getX() - trackLeft) / (trackRight - trackLeft);
        if (value < 0) {
            value = 0;
        } else if (value > 1) {
            value = 1;
        }
        return true;
    }

    @Override
    public boolean onPress(MotionEvent e) {
        if (!HitTest.contains(getBounds(), e)) {
            return false;
        }

        float x = e.getX();
        // A press inside the bounds but more than half a thumb beyond either track end is consumed
        // without starting a drag.
        if (x <= trackLeft - thumbSize / 2 || x >= trackRight + thumbSize / 2) {
            return true;
        }

        active = true;
        if (listener != null) {
            listener.onDragStarted(getIndex());
        }
        return true;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onRelease(MotionEvent e) {
        if (!active) {
            return false;
        }

        if (listener != null) {
            listener.onLevelChanged(getIndex(), value);
        }
        active = false;
        if (listener != null) {
            listener.onDragEnded(getIndex());
        }

        return true;
    }

}
