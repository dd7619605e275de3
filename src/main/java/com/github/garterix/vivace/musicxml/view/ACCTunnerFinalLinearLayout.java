/*
 * Draws one cached background bitmap inside a rectangle centered in the upper three sevenths of
 * the view. onMeasure recomputes that rectangle from the measured size, and onDraw fills it with a
 * bitmap from a per-resource weak-reference cache, so drawing relies on a measure pass having run
 * first.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralleza.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ACCTunnerFinalLinearLayout extends LinearLayout {

    private Paint paint;
    private float measuredHeight, measuredWidth, topHeight, bottomHeight, margin, rectWidth;
    private Map<Integer, WeakReference<Bitmap>> bitmapCache;
    private RectF rectF3;

    public ACCTunnerFinalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Example: a 720 by 1400 view gives a top region of 600, a margin of 40, and a 560 by 280
     * rectangle at (80,160,640,440), centered in that region.
     */
    private void updateLayoutSizes() {
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
        topHeight = measuredHeight * 3 / 7;
        bottomHeight = measuredHeight * 4 / 7;
        margin = bottomHeight / 20;

        rectWidth = measuredWidth - margin * 4;
        float rectBgHeight = rectWidth / 2;
        float rectBgLeft = measuredWidth / 2 - rectWidth / 2;
        float rectBgTop = topHeight / 2 - rectBgHeight / 2;
        float rectBgRight = measuredWidth / 2 + rectWidth / 2;
        float rectBgBottom = rectBgHeight / 2 + topHeight / 2;
        rectF3 = new RectF(rectBgLeft, rectBgTop, rectBgRight, rectBgBottom);
        float r3Top = topHeight + margin;

    }

    /**
     * Keyed by resource id; the map is created on first use, and an entry is decoded again when it
     * is missing, reclaimed by the collector, or recycled.
     */
    public Bitmap getCachedBitmap(int resId) {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }

        WeakReference<Bitmap> ref = bitmapCache.get(resId);
        if (ref == null || ref.get() == null || ref.get().isRecycled()) {
            ref = new WeakReference<>(BitmapFactory.decodeResource(getResources(), resId));
            bitmapCache.put(resId, ref);
        }

        return ref.get();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw final layout elements
        canvas.drawBitmap(getCachedBitmap(R.drawable.metronome_top_background_normal), null, rectF3, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateLayoutSizes();
    }

}
