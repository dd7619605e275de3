package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The loop selector of the older score view: a press that the score view accepts starts a
 * selection of whole rows of measures, a drag extends it and the release ends it. The rows are
 * shaded while the selector is shown.
 */
public class ACCLoopSelectLinearLayout extends LinearLayout {

    private MusicFrameListenerHolder iScore;
    private Paint paint;
    private boolean selecting;
    private float startY;
    private float endY;

    public ACCLoopSelectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(0x242869FD);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setiScore(MusicFrameListenerHolder iScore) {
        this.iScore = iScore;
    }

    /** Takes a touch only while the selector is shown. */
    public boolean onHandleTouch(MotionEvent event) {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        return handleTouch(event);
    }

    public boolean handleTouch(MotionEvent event) {
        if (iScore == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY() + getScrollY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selecting = iScore.acceptTouchDown(x, y);
                if (selecting) {
                    startY = y;
                    endY = y;
                    iScore.moveStartTo(x, y);
                }
                return selecting;
            case MotionEvent.ACTION_MOVE:
                if (selecting) {
                    endY = y;
                    iScore.moveEndTo(x, y);
                    postInvalidate();
                }
                return selecting;
            case MotionEvent.ACTION_UP:
                boolean taken = selecting && iScore.acceptTouchUp(x, y);
                selecting = false;
                postInvalidate();
                return taken;
            default:
                return selecting;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (iScore == null || iScore.getPerMeasureHeight() <= 0 || startY == endY) {
            return;
        }
        // Shades every row from the one the selection starts in to the one it ends in.
        float rowHeight = iScore.getPerMeasureHeight();
        int fromRow = (int) (Math.min(startY, endY) / rowHeight);
        int toRow = (int) (Math.max(startY, endY) / rowHeight);
        canvas.drawRect(0, fromRow * rowHeight, getWidth(), (toRow + 1) * rowHeight, paint);
    }
}
