/*
 * Paints the score header: the title, a credit line with composer and arranger, and a key line
 * with the key, key changes, tempo, capo and retuned strings. initialize stores the layout
 * context, creates the shared Paint, fits the title box and derives lineRect and keyRect from the
 * subtitle position and creator text size. draw then reads those fields and the layout's renderer.
 * Each draw step moves a running x forward by the measured width of what it just drew, so every
 * piece sits right after the one before.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.garterix.vivace.musicxml.font.Glyphs;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.StringTuning;
import com.github.garterix.vivace.musicxml.model.StyledText;
import com.github.garterix.vivace.musicxml.model.TabStaffInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TuningInfoLine
{
    /**
     * Shared by every draw step; size, colour, typeface and fake-bold are switched around each
     * piece, so a setting left on carries into the next piece.
     */
    private Paint paint;
    private TabStaffLayout layoutContext;
    /**
     * Created only when the score has a title.
     */
    private StyledText titleBox;
    /**
     * Composer name; when null the whole credit line, arranger included, is skipped.
     */
    private String originalSong;
    private String arranger;
    /**
     * Credit line box; its height is also the text size for both the credit line and the key line.
     */
    private RectF lineRect;
    /**
     * Key line box, a copy of lineRect moved upward; its top and quarter height place the
     * accidental glyphs.
     */
    private RectF keyRect;



    private void initPaint()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * initialize must run first with a non-null score, since keyRect and lineRect are only built
     * there and the key line reads keyRect whenever the renderer has a title.
     */
    public void draw(Canvas canvas)
    {
        if (titleBox != null)
        {
            titleBox.draw(canvas, paint);
        }
        float y;
        float x = 0.0F;
        if (originalSong != null)
        {
            paint.setColor(0xff333333);
            y = lineRect.centerY();
            paint.setTextSize(lineRect.height());
            // Turns the vertical centre of the credit box into a text baseline.
            y += StyledText.baselineOffset(paint);
            // Credit text starts at the renderer's left bound, the same left edge as the title
            // box.
            x = layoutContext.getRenderer().getBounds().left;
            canvas.drawText("原曲", x, y, paint);
            // Labels are drawn plain and names bold; fake-bold is cleared right after each name so
            // the next label is plain.
            paint.setFakeBoldText(true);
            x += paint.measureText("原曲");
            canvas.drawText(originalSong, x, y, paint);
            paint.setFakeBoldText(false);
            // The arranger is added only after a composer; an arranger without a composer is not
            // drawn.
            if (arranger != null)
            {
                x += paint.measureText(originalSong);
                canvas.drawText(" · 编配", x, y, paint);
                x += paint.measureText(" · 编配");
                paint.setFakeBoldText(true);
                canvas.drawText(arranger, x, y, paint);
                paint.setFakeBoldText(false);
            }
        }

        x = layoutContext.getRenderer().getBounds().left;

        // The key line is drawn only when the renderer has a title; the tempo, capo and tuning
        // pieces sit inside this branch too, so they are skipped with it.
        if (layoutContext.getRenderer().getTitle() != null)
        {
            y = keyRect.centerY();

            paint.setTextSize(lineRect.height());

            y += StyledText.baselineOffset(paint);

            String glyph;
            // The prefix depends on the renderer's visibility flag: "1=" when visible, "6="
            // otherwise.
            if (layoutContext.getRenderer().isVisible())
            {
                glyph = "1=";
            } else {
                glyph = "6=";
            }
            canvas.drawText(glyph, x, y, paint);
            x += paint.measureText(glyph);
            paint.setFakeBoldText(true);
            glyph = layoutContext.getRenderer().getTitle();

            // A key name containing b or # gets the accidental glyph in the music typeface, drawn
            // a quarter of the way down keyRect rather than on the baseline, and then loses its
            // first character; for example "#F" is drawn as the sharp glyph followed by "F".
            if (glyph.contains("b"))
            {
                paint.setTypeface(layoutContext.getTypeface());
                canvas.drawText(Glyphs.FLAT, x, keyRect.top + keyRect.height() / 4.0F, paint);
                x += paint.measureText(Glyphs.FLAT);
                glyph = glyph.substring(1);
            }
            else if (glyph.contains("#"))
            {
                paint.setTypeface(layoutContext.getTypeface());
                canvas.drawText(Glyphs.SHARP, x, keyRect.top + keyRect.height() / 4.0F, paint);
                x += paint.measureText(Glyphs.FLAT);
                glyph = glyph.substring(1);
            }
            paint.setTypeface(null);
            canvas.drawText(glyph, x, y, paint);
            x += paint.measureText(glyph);

            // Every other key in the renderer's per-key map is added after a fixed Chinese label,
            // in the map's iteration order; the entry equal to the current key is skipped, so a
            // map holding only the current key adds nothing.
            if (layoutContext.getRenderer().getElementsByPart() != null)
            {
                Iterator f1PartId = layoutContext.getRenderer().getElementsByPart().entrySet().iterator();

                while (f1PartId.hasNext())
                {
                    Map.Entry myMap = (Map.Entry) f1PartId.next();
                    String f1Note = (String) myMap.getKey();
                    paint.setTypeface(null);
                    if (!(f1Note.equals(layoutContext.getRenderer().getTitle()))) {
                        paint.setTypeface(null);
                        canvas.drawText("转", x, y, paint);
                        x += paint.measureText("转");
                        if (f1Note.contains("b"))
                        {
                            paint.setTypeface(layoutContext.getTypeface());
                            canvas.drawText(Glyphs.FLAT, x, keyRect.top + keyRect.height() / 4.0F, paint);
                            x += paint.measureText(Glyphs.FLAT);
                            f1Note = f1Note.substring(1);
                        }
                        else if (f1Note.contains("#"))
                        {
                            paint.setTypeface(layoutContext.getTypeface());
                            canvas.drawText(Glyphs.SHARP, x, keyRect.top + keyRect.height() / 4.0F, paint);
                            x += paint.measureText(Glyphs.FLAT);
                            f1Note = f1Note.substring(1);
                        }
                        paint.setTypeface(null);
                        canvas.drawText(f1Note, x, y, paint);
                        x += paint.measureText(f1Note);
                    }
                }
            }
            paint.setFakeBoldText(false);

            paint.setTypeface(null);
            // Leaves a gap one flat-glyph wide, measured in the plain typeface, before the
            // separator.
            x += paint.measureText(Glyphs.FLAT);
            canvas.drawText(" · ", x, y, paint);
            x += paint.measureText(" · ");


            // The tempo is drawn as the music-font note glyph, "=" and the bold BPM value, at the
            // layout font size and in black.
            int bpm = layoutContext.getPlaybackTempo();
            String bpmText = Integer.toString(bpm);

            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setTypeface(layoutContext.getTypeface());
            paint.setTextSize(layoutContext.getFontSize());

            canvas.drawText(Glyphs.TEMPO_NOTE, x, y, paint);
            x += paint.measureText(Glyphs.TEMPO_NOTE);

            paint.setTypeface(null);
            canvas.drawText("=", x, y, paint);
            x += paint.measureText("=");

            paint.setFakeBoldText(true);
            canvas.drawText(bpmText, x, y, paint);
            x += paint.measureText(bpmText);

            paint.setFakeBoldText(false);

            // Capo and tunings come from the first measure of the layout's default part, so that
            // part must be set and its first measure must have attributes; missing staff details
            // only drop both pieces.
            TabStaffInfo info =  layoutContext.getDefaultPart().getMeasures().get(0).getAttributes().getStaffDetails();
            Integer cap = null;
            if (info != null)
            {
                cap = info.getCapo();
            }
            // A null capo draws nothing; a capo of 0 is still drawn as 0.
            if (cap != null)
            {
                paint.setTypeface(null);
                canvas.drawText(" · Capo=", x, y, paint);
                x += paint.measureText(" · Capo=");
                bpmText = Integer.toString(cap);
                paint.setFakeBoldText(true);
                canvas.drawText(bpmText, x, y, paint);
                x += paint.measureText(bpmText);
                paint.setFakeBoldText(false);
            }

            List<StringTuning> tunings = null;

            if (info != null) {
                tunings = info.getStaffTunings();
            }

            if (tunings != null)
            {
                float spacing = 0.0F;
                boolean isOneTuned = false;
                Iterator tuningId = tunings.iterator();

                while (tuningId.hasNext())
                {
                    StringTuning tuning = (StringTuning) tuningId.next();

                    boolean hasLine = false;

                    glyph = null;

                    // Only strings tuned away from standard tuning are listed
                    switch (tuning.getLine())
                    {
                        case 1:
                            if (!("E".equals(tuning.getStep())))
                            {
                                glyph = Glyphs.GUITAR_STRING_1;
                                hasLine = true;
                            }

                            break;
                        case 2:
                            if (!("A".equals(tuning.getStep())))
                            {
                                glyph = Glyphs.GUITAR_STRING_2;
                                hasLine = true;
                            }

                            break;
                        case 3:
                            if (!("D".equals(tuning.getStep())))
                            {
                                glyph = Glyphs.GUITAR_STRING_3;
                                hasLine = true;
                            }

                            break;
                        case 4:
                            if (!("G".equals(tuning.getStep())))
                            {
                                glyph = Glyphs.GUITAR_STRING_4;
                                hasLine = true;
                            }

                            break;
                        case 5:
                            if (!("B".equals(tuning.getStep())))
                            {
                                glyph = Glyphs.GUITAR_STRING_5;
                                hasLine = true;
                            }

                            break;
                        case 6:
                            if (!("E".equals(tuning.getStep())))
                            {
                                glyph = Glyphs.GUITAR_STRING_6;
                                hasLine = true;
                            }
                    }

                    if (!(hasLine)) {
                        continue;
                    }

                    // The separator appears once, before the first retuned string, and sets
                    // spacing to a third of its width; with no retuned strings nothing is added.
                    if (!(isOneTuned))
                    {
                        isOneTuned = true;
                        paint.setTypeface(null);
                        canvas.drawText(" · ", x, y, paint);
                        float dotWidth = paint.measureText(" · ");
                        x += paint.measureText(" · ");
                        spacing = dotWidth / 3.0F;
                    }

                    // The string glyph uses the music typeface with the layout's line-width value
                    // as text size; size and typeface then go back to the font size for the "="
                    // and step text.
                    paint.setTypeface(layoutContext.getTypeface());
                    paint.setTextSize(layoutContext.getLineWidth());

                    canvas.drawText(glyph, x, y, paint);
                    x += paint.measureText(glyph);
                    paint.setTypeface(null);
                    paint.setTextSize(layoutContext.getFontSize());
                    glyph = "=" + tuning.getStep();
                    canvas.drawText(glyph, x, y, paint);
                    // spacing leaves a gap after every tuning entry, the last one included.
                    x += paint.measureText(glyph) + spacing;
                }
            }
        }
    }

    /**
     * Must run before draw. With a null score only the context and paint are set, and the title
     * box, credit strings and both rectangles stay null.
     */
    public void initialize(ScoreRoot score, TabStaffLayout layoutContext)
    {
        this.layoutContext = layoutContext;
        initPaint();

        if (score != null)
        {
            String title = score.getTitle();

            if (title != null)
            {
                titleBox = new StyledText();
                titleBox.setColor(0xff333333);
                titleBox.setTextSizeValue(layoutContext.getTitleTextSize());
                titleBox.setText(title);
                float fontSize = layoutContext.getTitleTextSize();
                // Same shrink rule as the title painter: each pass multiplies the size by two
                // thirds until the title's width fits the view.
                while (titleBox.measureWidth(layoutContext.getPaint()) > layoutContext.getViewWidth())
                {
                    fontSize = fontSize * 2.0F / 3.0F;
                    titleBox.setTextSizeValue(fontSize);
                }
                // Laid out at x 0 and then moved to the renderer's left bound, so the title lines
                // up with the credit and key lines.
                titleBox.layout(layoutContext.getPaint(), title, 0.0F, layoutContext.getSubtitleX());
                titleBox.setXCoordinate(layoutContext.getRenderer().getBounds().left);
            }

            // getIdentification() is dereferenced for both values, so a score reaching this point
            // must have an identification.
            originalSong = score.getIdentification().getComposer();
            arranger = score.getIdentification().getArranger();

            // The credit line spans the renderer's bounds horizontally, starting at subtitle Y
            // with a height of the creator text size.
            lineRect = new RectF(layoutContext.getRenderer().getBounds().left, layoutContext.getSubtitleY(), layoutContext.getRenderer().getBounds().right, layoutContext.getSubtitleY() + layoutContext.getCreatorTextSize());
            // Worked example: subtitle Y 100 and creator size 30 give lineRect top 100, bottom
            // 130; keyRect moves up 30 + 15 = 45, to top 55 and bottom 85.
            keyRect = new RectF(lineRect);
            // The key box is the credit box moved up by its own height plus half of the creator text size, so
            // it sits just above that line.
            keyRect.offset(0.0f, -lineRect.height() - layoutContext.getCreatorTextSize() / 2.0F);
        }
    }
}
