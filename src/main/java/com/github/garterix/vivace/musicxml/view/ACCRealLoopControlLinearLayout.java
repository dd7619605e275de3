/*
 * Draws a loop control in the top-right corner. It shows either a round button with an X, or a
 * rounded label pill that extends to the left of the button, with text such as "2 : 2". hitTest
 * lets callers check taps against the button. onLayout derives both bounds from the width and
 * flags LoopSettings.controlReady. On attach, the view registers itself with the loop select
 * layout, which it looks up through its parent.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.shared.loop.config.state.LoopSettings;
import com.github.garterix.vivace.musicxml.util.HitTest;

public class ACCRealLoopControlLinearLayout extends LinearLayout {
    public static int viewHeight;
    private Paint paint;
    private boolean showingLabel;
    private  RectF buttonBounds;
    private RectF labelBounds;
    private  String label;

    public ACCRealLoopControlLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }



    public void showButton() {
        this.setVisibility(View.VISIBLE);
        this.showingLabel = false;
        this.postInvalidate();
    }

    public void showLabel(String label) {
        this.setVisibility(View.VISIBLE);
        showingLabel = true;
        this.label = label;
        this.postInvalidate();
    }

    /**
     * Always tests against the button bounds, even while the label is showing.
     */
    public boolean hitTest(MotionEvent event) {
        return HitTest.contains(buttonBounds, event);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        setBackgroundColor(Color.TRANSPARENT);
        showingLabel = false;
        label = "2 : 2";


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both branches read bounds that onLayout creates, so drawing depends on a prior layout
        // pass.
        if (!showingLabel) {
            float radius = buttonBounds.width() / 2f;
            paint.setColor(Color.LTGRAY);
            paint.setAlpha(210);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(buttonBounds.centerX(), buttonBounds.centerY(), radius, paint);

            paint.setColor(Color.WHITE);
            paint.setAlpha(210);
            paint.setStrokeWidth(5);
            // Arms reach 4/7 of the radius along each axis. With a radius of 30 that is about
            // 17.1, a diagonal of about 24.2, so the X stays inside the circle.
            float fsize = radius * 4f / 7f;
            canvas.drawLine(buttonBounds.centerX() - fsize, buttonBounds.centerY() - fsize, buttonBounds.centerX() + fsize, buttonBounds.centerY() + fsize, paint);
            canvas.drawLine(buttonBounds.centerX() - fsize, buttonBounds.centerY() + fsize, buttonBounds.centerX() + fsize, buttonBounds.centerY() - fsize, paint);
        } else {
            int viewHeight = ACCRealLoopControlLinearLayout.viewHeight;

            paint.setColor(Color.LTGRAY);
            paint.setAlpha(210);
            paint.setStyle(Paint.Style.FILL);
            // Half the height as corner radius gives fully rounded ends.
            float radius = labelBounds.height() / 2f;
            canvas.drawRoundRect(labelBounds, radius, radius, paint);

            paint.setColor(Color.WHITE);
            paint.setAlpha(210);
            paint.setTextSize(35);
            float textWidth = paint.measureText(label);
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // With top = -37 and bottom = 10, (top + bottom) / 2 is -13 in integer division, so
            // the offset is 13. Adding it to centerY centers the glyph box vertically in the pill.
            int newBaseLine = -(metrics.top + metrics.bottom) / 2;


            canvas.drawText(label, labelBounds.centerX() - textWidth / 2f, newBaseLine + labelBounds.centerY(), paint);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        float width = r - l;
        // A width of 1000 gives fullStep = 100 and step = 25, so the button is the square (875,
        // 25, 975, 125).
        float fullStep = width /10f;
        float step = fullStep / 4.0f;

        buttonBounds = new RectF(width - fullStep - step, step, width - step, step + fullStep);
        labelBounds = new RectF(buttonBounds);
        // The pill reaches 1.5 button widths further left: in the example, from 725 to 975, which
        // covers the button's area.
        labelBounds.left = buttonBounds.left - buttonBounds.width() * 1.5f;
        // Set on every layout pass.
        LoopSettings.controlReady = true;
    }

    /**
     * Linked on attach, since a view that starts hidden gets no layout pass until it is shown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent must be an ACCMusicRealRelativeLayout that contains a view with this id, or
        // the cast or the call fails.
        ACCRealLoopSelectLinearLayout loopSelectLinearLayout =((ACCRealLoopSelectLinearLayout) ((ACCMusicRealRelativeLayout)this.getParent()).findViewById(R.id.ll_loop_select_real));
        loopSelectLinearLayout.setAccRealLoopControlLinearLayout(this);
    }


}
