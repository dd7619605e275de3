package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralleza.R;

/**
 * The six guitar strings under the scrolling notes: it shares the note scroll view's box but does
 * not scroll, and draws one line per string at the note layout's string spacing.
 */
public class ACCGameHorizontalLineLinearLayout extends LinearLayout {

    private ACCGameRealNoteLinearLayout noteLayout;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ACCGameHorizontalLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setACCGameRealNoteLinearLayout(ACCGameRealNoteLinearLayout noteLayout) {
        this.noteLayout = noteLayout;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The string rectangle is known once the game layout has handed out its rectangles.
        if (noteLayout == null || noteLayout.getStringLineRectF() == null) {
            return;
        }
        RectF strings = noteLayout.getStringLineRectF();
        float gap = noteLayout.getLinePerHeight();
        paint.setColor(getResources().getColor(R.color.score_game_guitar_line_color));
        for (int i = 0; i < 6; i++) {
            // lower strings are drawn thicker
            paint.setStrokeWidth(1f + i * 0.5f);
            float y = strings.top + gap * i;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
