/*
 * Draws a title and a switch image at the right of the bounds, and flips a checked flag when a tap
 * lands on that image, reporting the new state to a SwitchListener. setBounds creates the
 * ImageSprite that draw and onTap both use, so it must run first. The sprite gets the
 * constructor's paint, while the title uses the paint passed to draw.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.model.ImageSprite;
import com.github.garterix.vivace.musicxml.canvas.BitmapLoader;
import com.github.garterix.vivace.musicxml.util.HitTest;

public class SwitchItem extends BaseControl {
    public interface SwitchListener {
        public void onToggle(int index, boolean checked);

    }

    private boolean checked;
    private SwitchListener listener;
    private boolean disabled;
    private BitmapLoader context;
    private Paint paint;
    private ImageSprite renderer;

    public SwitchItem(BitmapLoader context, Paint paint) {
        this.context = context;
        this.paint = paint;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        // When disabled, the title turns light grey and the disabled image is shown whatever the
        // checked state is.
        if (disabled) {
            paint.setColor(Color.LTGRAY);
        }
        paint.setTextSize(getBounds().height() / 5);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        float baseline = -(metrics.bottom + metrics.top) / 2;
        canvas.drawText(getTitle(), getBounds().left, getBounds().centerY() + baseline, paint);
        if (disabled) {
            renderer.setImageId(R.drawable.score_setting_switch_disable);
        } else if (checked) {
            renderer.setImageId(R.drawable.score_setting_switch_normal_on);
        } else {
            renderer.setImageId(R.drawable.score_setting_switch_normal_off);
        }
        renderer.draw(canvas);
    }

    @Override
    public void setBounds(RectF bounds) {
        super.setBounds(bounds);
        float height = bounds.height() * 26 / 50f;
        // A new sprite is built on every call and placed with placeRight at the right edge and
        // vertical centre, using the on image and a height of 26/50 of the bounds.
        renderer = new ImageSprite(context, paint);
        renderer.placeRight(bounds.right, bounds.centerY(), R.drawable.score_setting_switch_normal_on, height);
    }

    public void setListener(SwitchListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean onTap(MotionEvent e) {
        if (!HitTest.contains(getBounds(), e)) {
            return false;
        }

        // A tap inside the bounds but off the image is consumed without toggling.
        if (renderer.hitTest(e)) {
            checked = !checked;
            if (listener != null) {
                listener.onToggle(getIndex(), checked);
            }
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
