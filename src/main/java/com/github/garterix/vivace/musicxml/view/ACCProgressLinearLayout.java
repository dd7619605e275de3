/*
 * Draws a playback position bar: a red vertical line at a fraction of the width, optionally over a
 * green range rectangle. Progress arrives either from playback through onProgress, or from
 * touches, which are turned into a fraction of the width and also reported to the registered
 * ProgressCallback. onMeasure stores the size in static fields, which onDraw and onTouchEvent then
 * read.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ACCProgressLinearLayout extends LinearLayout implements ACCScoreMainLinearLayout.ProgressListener, PlaybackControl.PlaybackListener {

    /**
     * Static, so every instance shares it; it holds the size of whichever instance was measured
     * most recently.
     */
    public static int viewHeight;
    public static int viewWidth;
    private Paint paint;
    private boolean rangeEnabled;
    /**
     * Range bounds are fractions of the width, scaled by viewWidth in onDraw.
     */
    private float rangeStart;
    private float rangeEnd;
    /**
     * Fraction of the width, so 0.25 on a 400 px wide view puts the line at x = 100.
     */
    private float progress;
    private ProgressCallback listener;

    public ACCProgressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        this.rangeEnabled = false;
        progress = 0.0f;
        setBackgroundColor(Color.DKGRAY);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4);
    }

    public void setProgress(float relative) {
        progress = relative;
        // postInvalidate lets playback code running off the UI thread request a redraw.
        this.postInvalidate();
    }

    @Override
    public void onPlayStop() {
        /* do nothing */
    }

    @Override
    public void onProgress(float progress) {
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (rangeEnabled){
            // The shared paint's color is set on each draw because the progress line below reuses
            // the same paint.
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.FILL);
            float rectStart = rangeStart * viewWidth;
            float rectEnd = rangeEnd * viewWidth;
            RectF rect = new RectF(rectStart, 0, rectEnd, viewHeight);
            canvas.drawRect(rect, paint);
        }

        // Resets the color, since the range branch leaves the paint green.
        paint.setColor(Color.RED);
        float lineStart = progress * viewWidth;
        canvas.drawLine(lineStart, 0, lineStart, viewHeight, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE) {
            // A touch at x = 300 on a 600 px wide view gives 0.5; a drag past either edge gives a
            // value below 0 or above 1.
            float touchProgress = event.getX() / viewWidth;
            setProgress(touchProgress);

            if (listener != null)
                listener.onProgressChanged(touchProgress);
        }
        // Consuming every event, including the DOWN, keeps the MOVE events coming to this view
        // during a drag.
        return true;
    }

    public interface ProgressCallback {
        void onProgressChanged(float progress);
    }

    /**
     * The callback fires only for touches, not for progress set through onProgress or setProgress.
     */
    public void setOnProgressLIstener(ProgressCallback callback){
        this.listener = callback;
    }

}
