/*
 * Restyles the chord box in light grey for the game view and reuses the parent's parsing. It can
 * do this because setHarmony and setChordByName end with layout, which here resolves to this
 * override. Its layout always builds the full grid, whatever the chord-names-only flag, and places
 * the grid top by box height instead of width. Its draw paints the inner lines plus a rounded
 * frame, then colors each dot by finger.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.garterix.vivace.musicxml.model.StyledText;
import com.github.garterix.vivace.musicxml.view.ACCGameRealNoteLinearLayout;

import java.util.ArrayList;

public class ChordDrawer extends ChordDiagram {

    /**
     * Needs layout to have run, since titleLabel is drawn without a null check.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (initialized) {
            paint.setAntiAlias(true);
            titleLabel.draw(canvas, paint);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(color);
            for (int i = 0; i < 6; i++) {
                float x = gridRect.left + i * stringSpacing;
                // The outer strings, the nut and the last fret line come from the rounded outline
                // drawn after these loops.
                if (i != 0 && i != 5) {
                    canvas.drawLine(x, gridRect.top, x, gridRect.bottom, paint);
                }
            }
            for (int i = 0; i < fretCount + 1; i++) {
                if (i != 0 && i != fretCount) {
                    paint.setStrokeWidth(lineWidth);
                    float y = gridRect.top + i * fretSpacing;
                    canvas.drawLine(gridRect.left, y, gridRect.right, y, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            // The corner radius is a fixed 10 canvas units and does not scale with the box.
            canvas.drawRoundRect(gridRect, 10, 10, paint);
            if (noteLabels != null) {
                for (StyledText stylef : noteLabels) {
                    if (stylef.getAnchorY() > gridRect.top) {
                        float x = stylef.getAnchorX();
                        float y = stylef.getAnchorY();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(color);
                        // Each dot is a grey circle of radius height/8 with a colored circle of
                        // radius height/10 on top.
                        canvas.drawCircle(x, y, gridRect.height() / 8, paint);

                        int fingerColor = ACCGameRealNoteLinearLayout.fingerColors[0][0];
                        // The label text is read as a finger number that picks a fingerColors row,
                        // so finger 2 uses row 1; empty text uses row 0.
                        if (stylef.getText() != null && !"".equals(stylef.getText())) {
                            int fingerAt = Integer.parseInt(stylef.getText());
                            fingerColor = ACCGameRealNoteLinearLayout.fingerColors[fingerAt - 1][0];
                        }
                        paint.setColor(fingerColor);
                        canvas.drawCircle(x, y, gridRect.height() / 10, paint);
                    }
                    stylef.draw(canvas, paint);
                }
            }
            if (offsetLabel != null) {
                offsetLabel.draw(canvas, paint);
            }
            if (barres != null) {
                for (Margins barre : barres) {
                    int fret = barre.getFret();
                    int firstString = barre.getFirstString();
                    int lastString = barre.getLastString();
                    float left = gridRect.left + (6 - lastString) * stringSpacing - stringSpacing / 2;
                    float right = gridRect.left + (6 - firstString) * stringSpacing + stringSpacing / 2;
                    float centerY = gridRect.top + fret * fretSpacing - fretSpacing / 2;
                    RectF rectf = new RectF(left, centerY - fretSpacing / 4, right, centerY + fretSpacing / 4);
                    // Barres are drawn last, in grey, over any dot beneath them.
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRoundRect(rectf, fretSpacing / 4, fretSpacing / 4, paint);
                }
            }
        }
    }

    @Override
    public void layout(TabStaffLayout ctx) {
        textSize = ctx.getLeftMargin();
        color = 0xffcccccc;
        lineWidth = ctx.getPadding();
        titleLabel = new StyledText();
        titleLabel.setTextSizeValue(textSize);
        titleLabel.setColor(color);
        titleLabel.layout(ctx.getPaint(), chordName, bounds.centerX(), bounds.top + bounds.width() / 6);
        // A 120-tall box starts the grid about 34.3 below its top.
        gridRect = new RectF(bounds.left, bounds.top + bounds.height() * 2 / 7, bounds.right, bounds.bottom);
        fretSpacing = gridRect.height() / fretCount;
        stringSpacing = gridRect.width() / 5;
        noteLabels = new ArrayList<StyledText>();
        for (int i = 0; i < 6; i++) {
            if (frets[i] == 8) {
                continue;
            }
            float x = gridRect.left + (5 - i) * stringSpacing;
            float y;
            int color;
            if (frets[i] == 7 || frets[i] == 0) {
                y = gridRect.top - gridRect.height() / 3 * 2 / 5;
                // The local color shadows the field, so open markers take the grey field color.
                color = this.color;
            } else {
                y = gridRect.top + fretSpacing / 2 + (frets[i] - 1) * fretSpacing;
                color = 0xffffffff;
            }
            StyledText stylef = new StyledText();
            stylef.setTextSizeValue(ctx.getRightMargin());
            stylef.setColor(color);
            stylef.layout(ctx.getPaint(), fingerings[i], x, y);
            noteLabels.add(stylef);
        }
        if (barres != null) {
            for (Margins barre : barres) {
                if (barre.getFinger() == 0) {
                    continue;
                }
                int fret = barre.getFret();
                int finger = barre.getFinger();
                StyledText stylef = new StyledText();
                stylef.setTextSizeValue(ctx.getRightMargin());
                stylef.setColor(0xffffffff);
                float centerY = gridRect.top + fret * fretSpacing - fretSpacing / 2;
                float centerX = gridRect.right + stringSpacing * 5f / 4;
                stylef.layout(ctx.getPaint(), Integer.toString(finger), centerX, centerY);
                noteLabels.add(stylef);
            }
        }
        if (fretOffset != null) {
            offsetLabel = new StyledText();
            offsetLabel.setTextSizeValue(ctx.getRightMargin());
            offsetLabel.setColor(color);
            offsetLabel.layout(ctx.getPaint(), fretOffset, gridRect.left - stringSpacing, gridRect.top + fretSpacing / 2);
        }
    }
}
