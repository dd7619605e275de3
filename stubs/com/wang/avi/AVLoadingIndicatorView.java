/*
 * Stand-in for the AVLoadingIndicatorView library view (com.wang.avi): a busy indicator that is
 * shown and hidden by the code and draws a ring of dots in its indicator colour, one of them
 * brighter and moving round while it is shown.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private static final int DOTS = 8;
    private static final long STEP_MS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor = Color.WHITE;
    private int step;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float dot = radius / 5f;
        for (int i = 0; i < DOTS; i++) {
            double a = 2 * Math.PI * i / DOTS;
            paint.setColor(indicatorColor);
            paint.setAlpha(i == step % DOTS ? 255 : 90);
            canvas.drawCircle(cx + (float) Math.cos(a) * (radius - dot), cy + (float) Math.sin(a) * (radius - dot), dot, paint);
        }
        if (getVisibility() == VISIBLE) {
            step++;
            postInvalidateDelayed(STEP_MS);
        }
    }
}
