/*
 * Lays out and draws the numeric labels of tab staffs: a gray measure number for every renderer
 * measure and, for numbered measures, a pair of digit-glyph labels giving the fret offset and the
 * line count. It also creates sub-layers for the mode in use: accidentals for tablature, text rows
 * for percussion and strum labels for shown rests. `layout` computes every position from the
 * context and must precede `draw`. `draw` paints in a fixed order — measure numbers, fret labels,
 * accidentals, text rows, strum labels — so later layers paint over earlier ones.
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

public class TabFretNumbers {

    private int measureColor;
    private int fretColor;
    /**
     * Holds two labels per numbered measure: the fret offset first, then the line count.
     */
    private List<TextLabel> fretNumbers;
    private List<TextLabel> measureNumbers;
    /**
     * The measure number size comes from the layout scale; the fret size is three and a half line
     * heights.
     */
    private float measureSize, fretSize;
    private Typeface measureTypeface, fretTypeface;
    private TabTextRows textRows;
    private TabAccidentals accidentals;
    private TabStrumLabels strumLabels;

    public void draw(Canvas canvas, Paint paint){


        // Null until `layout` has run with a renderer, so an unlaid layer draws nothing.
        if(measureNumbers != null) {
            paint.setAntiAlias(true);
            paint.setColor(measureColor);
            paint.setTextSize(measureSize);
            paint.setTypeface(measureTypeface);
            for (TextLabel t : measureNumbers) {
                canvas.drawText(t.getText(), t.getX(), t.getY(), paint);
            }
        }

        if(fretNumbers != null) {
            paint.setAntiAlias(true);
            paint.setColor(fretColor);
            paint.setTextSize(fretSize);
            paint.setTypeface(fretTypeface);
            // The paint is set from the layer's own fret color, size and typeface, not from the
            // values stored on each label.
            for (TextLabel t : fretNumbers) {
                canvas.drawText(t.getText(), t.getX(), t.getY(), paint);
            }
        }

        // Each sub-layer sets its own color, size and typeface, so the settings above do not carry
        // over.
        if(accidentals != null){
            accidentals.draw(canvas, paint);
        }

        if(textRows != null){
            textRows.draw(canvas, paint);
        }

        if(strumLabels != null){
            strumLabels.draw(canvas, paint);
        }
    }

    public void layout(ScoreRoot model, TabStaffLayout context) {
        // Without a renderer, `layout` returns before allocating lists or sub-layers, which leaves
        // every group null and `draw` empty.
        if(context.getRenderer() == null){
            return;
        }
        measureSize = context.getScale();
        measureColor = Color.GRAY;

        measureNumbers = new ArrayList<>();
        fretNumbers = new ArrayList<>();
        fretColor = Color.BLACK;
        fretTypeface = context.getTypeface();
        fretSize = context.getLineH() * 7f / 2f;
        // Fret and line labels are produced only in tablature, percussion or shown-rests mode.
        boolean fretConfig = context.isTablature() || context.isPercussion() || context.isShowRests();
        for(int i = 0; i < context.getRenderer().getMeasures().size(); i++) {
            TabMeasure tabMeasure = context.getRenderer().getMeasures().get(i);
            RectF measureRect = tabMeasure.getBounds();
            // The measure number sits one row height right of the measure's left edge and dotX
            // minus gapX below its top.
            float measureLeft = measureRect.left + context.getRowHeight();
            float measureTop = measureRect.top + context.getDotX() - context.getGapX();
            // Only percussion that is not tablature and has beams pushes the measure number down a
            // further tupletX.
            if(!context.isTablature() && context.isPercussion() && context.hasBeams()){
                measureTop += context.getTupletX();
            }
            TextLabel measureLabel = new TextLabel();
            // Numbers are one-based: the first measure, index 0, is labeled "1".
            measureLabel.setText(Integer.toString(i+1));
            measureLabel.setX(measureLeft);
            measureLabel.setY(measureTop);
            measureNumbers.add(measureLabel);

            if(fretConfig && tabMeasure.isNumbered()){
                int fretOffset = tabMeasure.getFretOffset();
                int lineCount = tabMeasure.getLineCount();
                TextLabel frets = new TextLabel(), lines = new TextLabel();

                frets.setTextSize(fretSize);
                frets.setTypeface(fretTypeface);
                frets.setColor(fretColor);
                lines.setTextSize(fretSize);
                lines.setTypeface(fretTypeface);
                lines.setColor(fretColor);
                // top ends up as the y of the line count label
                float startX, startY, top = context.getRenderer().getRowBounds().get(i).top;
                // Tablature takes precedence over percussion, and percussion over shown rests,
                // when choosing where the pair of labels goes.
                if(context.isTablature()){
                    float staffRight = context.getRenderer().getStartX() - context.getBarX();
                    startX = context.getOrnamentX() + staffRight;
                    // In tablature the fret offset sits one line height below noteGap, and the
                    // line count three line heights below, two lines lower.
                    startY = context.getNoteGap() + context.getLineH() * 1 + top;
                    top += context.getNoteGap() + context.getLineH() * 3;
                } else if(context.isPercussion()){
                    float staffLeft = context.getRenderer().getBounds().left + context.getOrnamentY();
                    startX = context.getOrnamentX() + staffLeft;
                    startY = context.getTupletX() + context.getNoteX() * 3f / 2f + top;
                    top = (float) (top + (context.getTupletX() + context.getNoteX() * 3.5));
                } else if(context.isShowRests()) {
                    float staffLeft = context.getRenderer().getBounds().left + context.getOrnamentY();
                    startX = context.getOrnamentX() + staffLeft;
                    startY = context.getTupletX() + context.getLineH() * 3f / 2f + top;
                    top = (float) (top + (context.getNoteGap() + context.getLineH() * 3.5));
                } else {
                    startX = 0;
                    startY = top;
                }
                // Two-digit values are split into tens and units glyphs; 12 gives tens 1 and units
                // 2, so DIGIT_1 then DIGIT_2.
                if(fretOffset > 9){
                    int tens = fretOffset / 10;
                    int units = fretOffset % 10;
                    frets.setText(digitGlyph(tens) + digitGlyph(units));
                } else {
                    frets.setText(digitGlyph(fretOffset));
                }
                if(lineCount > 9){
                    int tens = lineCount / 10;
                    int units = lineCount % 10;
                    lines.setText(digitGlyph(tens) + digitGlyph(units));
                } else {
                    lines.setText(digitGlyph(lineCount));
                }
                // Both labels share the same x; the fret offset goes at startY and the line count
                // at `top`.
                frets.setX(startX);
                frets.setY(startY);
                lines.setX(startX);
                lines.setY(top);
                fretNumbers.add(frets);
                fretNumbers.add(lines);
            }
        }
        // Sub-layers are built after the measure loop and replaced with fresh instances on each
        // `layout` call.
        if(context.isTablature()) {
            accidentals = new TabAccidentals();
            accidentals.init(model, context);
        }

        if(context.isPercussion()) {
            textRows = new TabTextRows();
            textRows.init(model, context);
        }

        if(context.isShowRests()){
            strumLabels = new TabStrumLabels();
            strumLabels.init(model, context);
        }
    }

    /**
     * Maps a single digit 0–9 to its glyph constant; any other value falls to the zero glyph.
     */
    private String digitGlyph(int digit) {
        String glyph;
        switch (digit) {
            case 0: glyph = Glyphs.DIGIT_0;
                break;
            case 1: glyph = Glyphs.DIGIT_1;
                break;
            case 2: glyph = Glyphs.DIGIT_2;
                break;
            case 3: glyph = Glyphs.DIGIT_3;
                break;
            case 4: glyph = Glyphs.DIGIT_4;
                break;
            case 5: glyph = Glyphs.DIGIT_5;
                break;
            case 6: glyph = Glyphs.DIGIT_6;
                break;
            case 7: glyph = Glyphs.DIGIT_7;
                break;
            case 8: glyph = Glyphs.DIGIT_8;
                break;
            case 9: glyph = Glyphs.DIGIT_9;
                break;
            default: glyph = Glyphs.DIGIT_0;
                break;
        }
        return glyph;
    }
}
