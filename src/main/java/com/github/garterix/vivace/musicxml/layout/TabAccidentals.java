/*
 * Draws a clef glyph at the start of each staff row, followed by the sharps or flats of the key
 * signature in force for that row. `init` builds one label per row from the renderer's row bounds.
 * `draw` walks those labels alongside the part's measures by index and carries the last key found
 * in measure attributes forward to later rows. `drawKeySignature` spreads up to seven accidentals
 * across the page by falling through switch cases. `init` must run before `draw`, because
 * `context` and `items` are only set there.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.github.garterix.vivace.musicxml.font.Glyphs;
import com.github.garterix.vivace.musicxml.model.Key;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * A text row containing optional accidentals for a part with a tablature staff.
 */
public class TabAccidentals extends TabTextRows {
    private Typeface typeface;
    private List<TextLabel> items;
    private String text;
    private float size;
    private TabStaffLayout context;
    private Key keySignature;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTypeface(typeface);

        // Before `init` the label list is null, so nothing is drawn, although the paint has
        // already been changed above.
        if(items == null) return;
        Part part;
        // The default part is preferred and the current part is the fallback; with neither there
        // is nothing to draw.
        if(context.getDefaultPart() == null){
            part = context.getCurrentPart();
        } else {
            part = context.getDefaultPart();
        }
        if(part == null) return;
        // The key is declared outside the loop, so a row whose measure has no key reuses the last
        // key seen, and rows before the first key get neither the clef nor accidentals.
        Key key = null;
        for(int i = 0; i < items.size(); i++){
            TextLabel label = items.get(i);
            // Label i is paired with measure i of the part, so the part must have at least as many
            // measures as there are row labels.
            Measure measure = part.getMeasures().get(i);
            if(measure.getAttributes() != null && measure.getAttributes().getKey() != null){
                key = measure.getAttributes().getKey();
            }
            if(key != null){
                paint.setTextSize(size);
                canvas.drawText(text, label.getX(), label.getY(), paint);
                // Subtracting noteGap plus three line heights undoes the offset `init` added to
                // the label's y, so accidentals are placed relative to the row top.
                drawKeySignature(canvas, paint, label.getX() + context.getPageY(),
                        label.getY() - (context.getNoteGap() + context.getLineH() * 3), key);
            }
        }
    }

    private void drawKeySignature(Canvas canvas, Paint paint, float x, float y, Key key) {
        // Accidentals use 21/32 of the clef size; a clef size of 32 gives 21.
        paint.setTextSize(size * 21 / 32);

        // The horizontal step is a seventh of the page width, so the seventh accidental sits six
        // steps from x.
        float margin = context.getPageWidth() / 7f;
        // A key whose mode is null draws no accidentals.
        if(key != null && key.getMode() != null){
            // cases fall through so that every lower count is drawn as well
            switch (key.getFifths()){
                case -7:
                    canvas.drawText(Glyphs.FLAT, x + margin * 6, y + context.getLineH() * 7 / 2, paint);
                case -6:
                    canvas.drawText(Glyphs.FLAT, x + margin * 5, y + context.getLineH() * 3 / 2, paint);
                case -5:
                    canvas.drawText(Glyphs.FLAT, x + margin * 4, y + context.getLineH() * 3, paint);
                case -4:
                    canvas.drawText(Glyphs.FLAT, x + margin * 3, y + context.getLineH(), paint);
                case -3:
                    canvas.drawText(Glyphs.FLAT, x + margin * 2, y + context.getLineH() * 5 / 2, paint);
                case -2:
                    canvas.drawText(Glyphs.FLAT, x + margin, y + context.getLineH() / 2, paint);
                    // Flat cases break out to draw the first flat after the switch. For -3, flats
                    // go at two steps and one step, then the trailing flat at x, giving three
                    // flats.
                    break;
                case -1:
                    // One flat skips straight to the trailing draw, so only the flat at x appears.
                    break;
                case 7:
                    canvas.drawText(Glyphs.SHARP, x + margin * 6, y + context.getLineH() * 2, paint);
                case 6:
                    canvas.drawText(Glyphs.SHARP, x + margin * 5, y + context.getLineH() / 2, paint);
                case 5:
                    canvas.drawText(Glyphs.SHARP, x + margin * 4, y + context.getLineH() * 5 / 2, paint);
                case 4:
                    canvas.drawText(Glyphs.SHARP, x + margin * 3, y + context.getLineH(), paint);
                case 3:
                    canvas.drawText(Glyphs.SHARP, x + margin * 2, y - context.getLineH() / 2, paint);
                case 2:
                    canvas.drawText(Glyphs.SHARP, x + margin, y + context.getLineH() * 3 / 2, paint);
                case 1:
                    canvas.drawText(Glyphs.SHARP, x, y, paint);
                    // Sharp cases end by drawing the sharp at x and returning, so the flat after
                    // the switch is never reached. A fifths value of 0 or outside -7..7 hits
                    // default and draws nothing.
                    return;
                default:
                    return;
            }
            // Reached only for fifths from -1 to -7: this is the first flat of the signature, two
            // line heights below y.
            canvas.drawText(Glyphs.FLAT, x, y + context.getLineH() * 2, paint);
        }
    }

    /**
     * Precondition: the context must have a default part whose first measure has attributes,
     * because that chain is dereferenced without null checks.
     */
    @Override
    public void init(ScoreRoot model, TabStaffLayout context){
        this.context = context;
        this.typeface = context.getTypeface();
        text = Glyphs.TAB_CLEF;
        // The clef size is taken from the layout's bottom margin; accidentals are scaled from this
        // value.
        size = context.getBottomMargin();
        items = new ArrayList<>();
        keySignature = context.getDefaultPart().getMeasures().get(0).getAttributes().getKey();
        for(RectF rect: context.getRenderer().getRowBounds()){
            TextLabel textLabel = new TextLabel();
            // One label per row bounds, placed at the start of each staff.
            float x = rect.left + context.getTopMargin() * 0.8f;
            // The baseline is noteGap plus three line heights below the row top; `draw` subtracts
            // the same amount again to place the key signature.
            float y = rect.top + context.getNoteGap() + context.getLineH() * 3;
            textLabel.setX(x);
            textLabel.setY(y);
            items.add(textLabel);
        }
    }
}
