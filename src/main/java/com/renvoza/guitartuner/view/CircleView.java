/*
 * Draws a circle sized to the view's smaller side, through CircleView2's radius in dp, and, when a
 * label has been set, a white anti-aliased label centred on it; setText stores the label and asks
 * for a redraw.
 */
package com.renvoza.guitartuner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ralleza.circle.CircleView2;

/**
 * A filled circle that fills the view, with a short text in its centre; inflated from list rows.
 */
public class CircleView extends CircleView2 {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String text;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // CircleView2 takes its radius in dp
        float density = getResources().getDisplayMetrics().density;
        // Example: 300 × 200 px at density 2 gives 200 / 2 / 2 = 50 dp, rounded to the nearest
        // int.
        setRadius(Math.round(Math.min(w, h) / 2f / density));
        textPaint.setTextSize(Math.min(w, h) / 3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            // ascent is negative, so subtracting half of descent + ascent lowers the baseline to
            // centre the glyphs on r; ascent −50 and descent 12 put it at r + 19.
            canvas.drawText(text, r, r - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
