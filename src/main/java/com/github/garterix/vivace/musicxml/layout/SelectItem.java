/*
 * Draws a title that is fully opaque when selected and faded otherwise. A tap inside the bounds
 * marks the item selected and passes the control's index to its SelectListener. A tap never clears
 * the flag; only setSelected can.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.github.garterix.vivace.musicxml.util.HitTest;

public class SelectItem extends BaseControl {
    public interface SelectListener {
        public void onSelect(int index);
    }

    private boolean selected;
    private SelectListener listener;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        // setColor also sets alpha, so the alpha has to be applied after it; the alpha then stays
        // on the passed paint after draw returns.
        if (selected) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(100);
        }
        paint.setTextSize(getBounds().height() / 5);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        float baseline = -(metrics.bottom + metrics.top) / 2;
        canvas.drawText(getTitle(), getBounds().left, getBounds().centerY() + baseline, paint);
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean onTap(MotionEvent e) {
        if (!HitTest.contains(getBounds(), e)) {
            return false;
        }
        // A tap in bounds returns true and calls the listener again even when the item is already
        // selected.
        selected = true;
        if (listener != null) {
            listener.onSelect(getIndex());
        }
        return true;
    }

    @Override
    public boolean onDrag(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onRelease(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

}
