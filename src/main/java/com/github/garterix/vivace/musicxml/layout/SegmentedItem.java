/*
 * Draws a title on the left and a three-part segmented control on the right of the bounds, and
 * turns taps on its segments into a selected index reported to a SegmentListener. setLabels must
 * run before setBounds, which sizes the track and splits it into segments. draw and onTap both
 * read those rectangles, so setBounds must also run before either of them. The title and outline
 * use the paint passed to draw, while label text uses the constructor's paint, which setBounds
 * also measures with.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.github.garterix.vivace.musicxml.util.HitTest;

public class SegmentedItem extends BaseControl {
    /**
     * Width of each label at textSize, measured in setBounds; draw uses it to centre each label
     * horizontally in its segment.
     */
    private float[] labelWidths;

    public interface SegmentListener {
        public void onSegmentSelected(int index, int segment);
    }

    private RectF trackRect;
    private RectF[] segmentRects;
    private SegmentListener listener;
    private float strokeWidth;
    private float cornerRadius;
    /**
     * A value of 0, 1 or 2 picks the filled segment; any other value leaves all three segments
     * unfilled.
     */
    private int selectedIndex;
    private float textSize;
    private Paint paint;
    private String[] labels;
    private float baselineOffset;

    public SegmentedItem(Paint paint) {
        this.paint = paint;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(getBounds().height() / 5);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // FontMetricsInt fields are ints, so the sum is halved in integer arithmetic; adding the
        // result to centerY centres the glyph box vertically.
        float baseline = -(metrics.bottom + metrics.top) / 2;
        canvas.drawText(getTitle(), getBounds().left, getBounds().centerY() + baseline, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffa676d5);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
        paint.setStyle(Paint.Style.FILL);
        // The middle segment has square ends, so a plain rectangle fills it.
        if (selectedIndex == 1) {
            canvas.drawRect(segmentRects[1], paint);
        } else if (selectedIndex == 0) {
            // The left segment is widened by cornerRadius and drawn with rounded corners so its
            // left end follows the pill outline; the overrun into the middle segment is then
            // painted over in white.
            RectF r = new RectF(segmentRects[0]);
            r.right += cornerRadius;
            canvas.drawRoundRect(r, cornerRadius, cornerRadius, paint);
            canvas.drawLine(segmentRects[1].right + strokeWidth / 2, trackRect.top, segmentRects[1].right + strokeWidth / 2, trackRect.bottom, paint);
            paint.setColor(Color.WHITE);
            canvas.drawRect(segmentRects[1], paint);
        } else if (selectedIndex == 2) {
            // Mirror of the left case: the right segment is widened leftwards by cornerRadius, and
            // the overrun is covered in white.
            RectF r = new RectF(segmentRects[2]);
            r.left -= cornerRadius;
            canvas.drawRoundRect(r, cornerRadius, cornerRadius, paint);
            canvas.drawLine(segmentRects[1].left - strokeWidth / 2, trackRect.top, segmentRects[1].left - strokeWidth / 2, trackRect.bottom, paint);
            paint.setColor(Color.WHITE);
            canvas.drawRect(segmentRects[1], paint);
        }

        // Labels are drawn with the constructor's paint at the size measured in setBounds, white
        // on the selected segment and black on the others.
        this.paint.setTextSize(textSize);
        for (int i = 0; i < labels.length; i++) {
            int color = Color.BLACK;
            if (selectedIndex == i) {
                color = Color.WHITE;
            }
            this.paint.setColor(color);
            float x = segmentRects[i].centerX() - (labelWidths[i] / 2);
            // The vertical offset is baselineOffset, measured at textSize in setBounds.
            float y = segmentRects[i].centerY() + baselineOffset;
            canvas.drawText(labels[i], x, y, this.paint);
        }
    }

    @Override
    public void setBounds(RectF bounds) {
        super.setBounds(bounds);
        // Example: 295 by 50 bounds give a track 200 wide and 26 tall, right-aligned and centred
        // vertically, a textSize of 9 and a cornerRadius of 13, which makes the outline a pill.
        float width = bounds.width() * 200 / 295f;
        float height = bounds.height() * 26 / 50f;
        trackRect = new RectF(bounds.right - width, bounds.centerY() - height / 2, bounds.right, bounds.centerY() + height / 2);
        textSize = trackRect.height() * 9f / 26f;
        paint.setTextSize(textSize);
        labelWidths = new float[labels.length];

        // Exactly three labels are read here, so setLabels must supply at least three.
        labelWidths[0] = paint.measureText(labels[0]);
        labelWidths[1] = paint.measureText(labels[1]);
        labelWidths[2] = paint.measureText(labels[2]);
        float totalWidth = labelWidths[0] + labelWidths[1] + labelWidths[2];
        float trackWidth = trackRect.width();
        // segments share the track width in proportion to their label widths
        segmentRects = new RectF[labels.length];
        // Example: label widths of 30, 60 and 30 on a 200-wide track give segments of 50, 100 and
        // 50. The last segment runs to the track's right edge, so rounding leaves no gap.
        segmentRects[0] = new RectF(trackRect.left, trackRect.top, trackRect.left + labelWidths[0] * trackWidth / totalWidth, trackRect.bottom);
        segmentRects[1] = new RectF(segmentRects[0].right, trackRect.top, segmentRects[0].right + trackWidth * labelWidths[1] / totalWidth, trackRect.bottom);
        segmentRects[2] = new RectF(segmentRects[1].right, trackRect.top, trackRect.right, trackRect.bottom);
        cornerRadius = trackRect.height() / 2;
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        baselineOffset = -(metrics.bottom + metrics.top) / 2;
    }

    public void setListener(SegmentListener listener) {
        this.listener = listener;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    @Override
    public boolean onTap(MotionEvent e) {
        boolean hit = false;
        // Any tap inside the bounds is consumed, even one that misses every segment; each segment
        // containing the tap becomes selected and is reported along with this control's index.
        if (HitTest.contains(getBounds(), e)) {
            for (int i = 0; i < segmentRects.length; i++) {
                if (HitTest.contains(segmentRects[i], e)) {
                    selectedIndex = i;
                    if (listener != null) {
                        listener.onSegmentSelected(getIndex(), i);
                    }
                }
            }
            hit = true;
        }
        return hit;
    }

    /**
     * Drag, press, release and long press are not handled here; each returns false and leaves the
     * state unchanged.
     */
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
