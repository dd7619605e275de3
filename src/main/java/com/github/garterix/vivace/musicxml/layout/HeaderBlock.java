/*
 * Lays out and paints a score header made of a title, a second text line and a tuning block, all
 * drawn with one Paint created here. initialize builds and lays out the three painters from the
 * score and layout context, and draw paints them in that order, so initialize must run before
 * draw.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.garterix.vivace.musicxml.model.ScoreRoot;

public class HeaderBlock
{
    private Paint paint;
    private TitleText title;
    private TabNoteLine subtitle;
    private TabTuning credits;

    public void draw(Canvas canvas)
    {
        this.title.draw(canvas, this.paint);
        this.subtitle.draw(canvas, this.paint);
        this.credits.draw(canvas, this.paint);
    }

    public void initialize(ScoreRoot score, TabStaffLayout layoutContext)
    {
        this.paint = new Paint();
        this.title = new TitleText();
        this.title.layout(score, layoutContext);
        this.subtitle = new TabNoteLine();
        this.subtitle.configure(score, layoutContext);
        this.credits = new TabTuning();
        this.credits.layout(score, layoutContext);
    }
}
