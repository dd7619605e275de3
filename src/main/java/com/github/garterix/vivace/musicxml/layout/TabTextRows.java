/*
 * Places one text glyph at the start of every row bound given by the renderer and draws them all
 * in black in the staff typeface. `init` computes the positions, and `draw` paints them.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.github.garterix.vivace.musicxml.font.Glyphs;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * A text row drawn at the start of every staff of a part with a tablature staff.
 */
public class TabTextRows {

    private Typeface typeface;
    private List<TextLabel> points;
    private String text;
    private float size;

    public void draw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        paint.setTypeface(typeface);

        // Null before `init`, in which case only the paint is changed.
        if(points == null) return;

        for(TextLabel point: points){
            canvas.drawText(text, point.getX(), point.getY(), paint);
        }
    }

    public void init(ScoreRoot model, TabStaffLayout context){
        this.typeface = context.getTypeface();
        text = Glyphs.TAB_TEXT;
        // The text size is 1.2 times the bottom margin, larger than the clef in `TabAccidentals`,
        // which uses the margin unscaled.
        size = context.getBottomMargin() * 1.2f;
        points = new ArrayList<>();
        for(RectF rect: context.getRenderer().getRowBounds()){
            TextLabel textLabel = new TextLabel();
            float x = rect.left + context.getTopMargin() * 3 / 2;
            // The baseline sits tupletX plus two and a half noteX below the row top.
            float y = rect.top + context.getTupletX() + context.getNoteX() * 5 / 2;
            textLabel.setX(x);
            textLabel.setY(y);
            points.add(textLabel);
        }
    }
}
