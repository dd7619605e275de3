/*
 * Lays out and draws header text above a tab staff: a tempo label, a capo label and, for each
 * string tuned away from its standard step, a string glyph followed by an "=step" label. `layout`
 * reads the capo and tunings from the staff details of the default part's first measure, positions
 * everything from the title and subtitle offsets, and must run before `draw`. `draw` paints only
 * the groups that were set.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.github.garterix.vivace.musicxml.font.Glyphs;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.StringTuning;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the tempo, the capo and non-standard string tunings of a tab staff.
 */
public class TabTuning {

    private Typeface typeface;
    private float textSize;

    /**
     * A null label means that item is not drawn.
     */
    private String tempoLabel, capoLabel;
    private float tempoX, tempoY, tempoValueX, tempoValueY, capoX, capoY;

    private List<TextLabel> stringLabels;

    public void draw(Canvas canvas, Paint paint){

        // The tempo label is drawn as a glyph in the staff typeface followed by the value in the
        // default typeface, both at the same size.
        if(tempoLabel != null) {
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            // The glyph is drawn at tempoX, and the value half a font size to its right.
            canvas.drawText(Glyphs.FRET_LABEL, tempoX, tempoY, paint);
            paint.setTypeface(null);
            canvas.drawText(tempoLabel, tempoValueX, tempoValueY, paint);
        }

        if(capoLabel != null) {
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setTextSize(textSize);
            paint.setTypeface(null);
            canvas.drawText(capoLabel, capoX, capoY, paint);
        }

        if(stringLabels != null) {
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            for(TextLabel label: stringLabels){
                // Each string label carries its own typeface and size, so these are set per label.
                paint.setTypeface(label.getTypeface());
                paint.setTextSize(label.getTextSize());
                canvas.drawText(label.getText(), label.getX(), label.getY(), paint);
            }
        }
    }

    public void layout(ScoreRoot model, TabStaffLayout context) {
        // With no default part nothing is laid out, and any labels from an earlier layout stay as
        // they were.
        if(context.getDefaultPart() != null){

            typeface = context.getTypeface();
            setTempoLabel(context.getPlaybackTempo(), context);

            // Requires the first measure to have attributes with staff details; a null capo leaves
            // the capo label unset.
            Integer capo = context.getDefaultPart().getMeasures().get(0).getAttributes().getStaffDetails().getCapo();
            if(capo != null){
                capoLabel = "capo=" + capo;
                capoX = context.getTitleY();
                // The capo sits one and a half font sizes above the subtitle line, and the tuning
                // labels three font sizes above it.
                capoY = context.getSubtitleY() - context.getFontSize() * 1.5f;
            }

            // Show tuning labels when tuning does not match standard EADGBE tuning
            float padding = 0;
            // Clearing prevents duplicate labels on a repeated layout; the list is created only
            // when a custom string is found, so it can stay null.
            if(stringLabels != null) stringLabels.clear();
            List<StringTuning> tuning = context.getDefaultPart().getMeasures().get(0).getAttributes().getStaffDetails().getStaffTunings();
            if(tuning != null){
                for (StringTuning st : tuning)
                {
                    boolean custom = false;
                    String glyph = null;
                    switch (st.getLine()) {
                        case 1:
                            if(!"E".equals(st.getStep())){
                                glyph = Glyphs.STRING_LABEL_1;
                                custom = true;
                            }
                            break;
                        case 2:
                            if(!"A".equals(st.getStep())){
                                glyph = Glyphs.STRING_LABEL_2;
                                custom = true;
                            }
                            break;
                        case 3:
                            if(!"D".equals(st.getStep())){
                                glyph = Glyphs.STRING_LABEL_3;
                                custom = true;
                            }
                            break;
                        case 4:
                            if(!"G".equals(st.getStep())){
                                glyph = Glyphs.STRING_LABEL_4;
                                custom = true;
                            }
                            break;
                        case 5:
                            if(!"B".equals(st.getStep())){
                                glyph = Glyphs.STRING_LABEL_5;
                                custom = true;
                            }
                            break;
                        case 6:
                            if(!"E".equals(st.getStep())){
                                glyph = Glyphs.STRING_LABEL_6;
                                custom = true;
                            }
                            break;
                        default:
                            break;
                    }
                    if(custom){
                        TextLabel textLabel = new TextLabel();
                        textLabel.setTypeface(context.getTypeface());
                        // The string glyph is drawn at four times the font size; its "=step" text
                        // follows at normal size, one font size to the right.
                        textLabel.setTextSize(context.getFontSize() * 4);
                        textLabel.setText(glyph);
                        textLabel.setX(context.getTitleY() + padding);
                        textLabel.setY(context.getSubtitleY() - context.getFontSize() * 3);
                        if(stringLabels == null) stringLabels = new ArrayList<>();
                        stringLabels.add(textLabel);
                        TextLabel step = new TextLabel();
                        step.setTextSize(context.getFontSize());
                        step.setText("=" + st.getStep());
                        step.setX(context.getTitleY() + context.getFontSize() + padding);
                        step.setY(context.getSubtitleY() - context.getFontSize() * 3);
                        stringLabels.add(step);
                        // Each custom string shifts the next pair right by dotScale, so the second
                        // custom string starts at titleY plus dotScale.
                        padding += context.getDotScale();
                    }
                }
            }
        }
    }

    /**
     * Position and size are fixed on the first call only; later calls just replace the tempo, and
     * with no context and no earlier label nothing is set.
     */
    public void setTempoLabel(int bpm, TabStaffLayout context) {
        if(tempoLabel == null){
            if(context == null){
                return;
            }
            textSize = context.getFontSize();
            tempoX = context.getTitleY();
            tempoY = context.getSubtitleY();
            tempoValueX = tempoX + context.getFontSize() / 2;
            tempoValueY = tempoY;
        }
        // The value replaces any earlier one; 120 bpm gives "=120".
        tempoLabel = "=" + bpm;
    }
}
