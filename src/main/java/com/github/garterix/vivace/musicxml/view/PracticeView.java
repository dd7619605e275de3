package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ralleza.R;

/**
 * The practice page of the score game's pager: an opaque page that covers the game board and
 * names itself.
 */
public class PracticeView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PracticeView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.score_game_practice_background));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(getHeight() / 10f);
        canvas.drawText("练习", getWidth() / 2f, getHeight() / 2f, paint);
    }
}
