/*
 * Renders one measure of six-line tablature onto an Android Canvas: fret numbers, grace notes,
 * rests, stems, beams and flags, dots, ties, hammer-on and pull-off arcs, slides, arpeggios,
 * tuplet brackets, slurs, chord diagrams, repeat barlines and ending brackets. setup must run
 * before draw. It resolves the Measure from the Part and the matching TabMeasure from the style's
 * renderer, computes the six string y positions and builds a ChordDiagram for each harmony. draw
 * then walks the notes once, in order. Each counted note, meaning a voice 1 note that is not a
 * chord member, moves to the next ChordFingering, which gives the x position. Start positions for
 * beams, ties, slurs, hammer-ons, pull-offs, slides and tuplets are kept in locals across
 * iterations, so the closing note can draw the connecting shape.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.b.logging.DebugLog;
import com.github.garterix.vivace.musicxml.font.Glyphs;
import com.github.garterix.vivace.musicxml.model.BarlineParser;
import com.github.garterix.vivace.musicxml.model.Harmony;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.NoteTechnique;
import com.github.garterix.vivace.musicxml.model.NumberedNameParser;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.util.CanvasHelper;

/**
 * Draws the notes of a tablature measure.
 */
public class StaffPainter {

    /**
     * Y coordinates of the six strings. Index 0 holds string 1, and draw indexes the array by
     * string number minus one, so any string value outside 1 to 6 reaching it would go out of
     * range.
     */
    private float[] lineY;
    /**
     * The model measure being painted. draw does nothing while this is null, so nothing appears
     * until setup has run.
     */
    private Measure measure;
    /**
     * Layout data for the same measure index: the bounds used for every edge and line position,
     * and the list of ChordFingering entries indexed by counted note.
     */
    private TabMeasure system;
    private TabStaffLayout style;

    /**
     * One diagram per harmony, in harmony order; note.getHarmonyIndex() indexes into it during
     * draw. setup only assigns it when the measure has harmonies.
     */
    private ChordDiagram[] chordDiagrams;

    /**
     * Binds the painter to one measure and precomputes what draw reads: the measure, its layout,
     * the string positions and the chord diagrams. measureIndex must be valid both for the part's
     * measures and for the renderer's measures.
     */
    public void setup(Part part, TabStaffLayout style, int measureIndex) {
        measure = part.getMeasures().get(measureIndex);
        system = style.getRenderer().getMeasures().get(measureIndex);
        this.style = style;
        lineY = new float[6];

        // String 1 sits style.getTupletX() below the top of the measure bounds, and each following
        // string lies one getNoteX further down. With a top of 100, getTupletX 20 and getNoteX 12,
        // lineY is 120, 132, 144, 156, 168, 180.
        float linestart_y = system.getBounds().top + style.getTupletX();
        for (int i = 0; i < 6; i++) {
            lineY[i] = linestart_y + i * style.getNoteX();
        }
        // Positioning of chords.
        if (measure.getHarmonies() != null) {
            // Each harmony is anchored to the fingering of the note it refers to, so its diagram
            // lines up horizontally with that beat.
            chordDiagrams = new ChordDiagram[measure.getHarmonies().size()];
            for (int i = 0; i < measure.getHarmonies().size(); i++) {
                Harmony harmony = measure.getHarmonies().get(i);
                chordDiagrams[i] = new ChordDiagram();
                //Find a note reference.
                int noteNumber = 0;
                for (int j = 0; j < measure.getNotes().size(); j++) {
                    Note note = measure.getNotes().get(j);
                    if (j == harmony.getNoteIndex()) {
                        break;
                    }
                    // Do not count grace notes nor chords.
                    if (note.getGrace() != null || note.isChord() || note.getVoice() >= 2) {
                        continue;
                    }
                    noteNumber++;
                }
                // The diagram's left edge is the fingering's x offset; the index must be within
                // the system's fingering list.
                ChordFingering chordFingering = system.getNotes().get(noteNumber);
                float xPos1 = chordFingering.getXOffset();
                // The box runs from style.getChordX() below the measure top down to
                // style.getSlurOffset() above string 1.
                float top = this.system.getBounds().top + style.getChordX();
                float heightMax = lineY[0] - style.getSlurOffset();
                // Ratio is 3/5
                float widthMax = (heightMax - top) * 3 / 5;
                chordDiagrams[i].setBounds(new RectF(xPos1, top, xPos1 + widthMax, heightMax));
                // The diagram keeps the harmony and style; draw later paints it and uses
                // matches(fret, string) to test notes against it.
                chordDiagrams[i].setHarmony(harmony, style);
            }
        }
    }

    /**
     * Draws a slur-like thing binding certain points.
     */
    private void drawSlur(float x, float y, float x2, float y2, boolean pointsDown, Canvas canvas, Paint paint) {
        // The bow's bulge and thickness scale with the span measured in style.getLineH() units. A
        // span under 2 units keeps the full span as the bulge and uses a thickness of half a unit.
        // Otherwise the thickness is three eighths of a unit and the bulge is the span divided by
        // 2, 3, 4 or 5 by range. With getLineH 10 and a span of 50, ratio is 5, so the bulge is 50
        // / 3, about 16.7, and the thickness is 3.75.
        float width = x2 - x;
        float height = (style.getLineH() * 3 / 8);
        float ratio = width / style.getLineH();
        if (ratio < 2) {
            height = style.getLineH() / 2;
        } else if (ratio < 4) {
            width /= 2;
        } else if (ratio < 8) {
            width /= 3;
        } else if (ratio < 16) {
            width /= 4;
        } else {
            width /= 5;
        }
        // Build the slur.
        int dir = pointsDown ? 1 : -1;
        float cx = (x + x2) / 2;
        // Both curves share the end points, which are offset from the notes by the thickness. The
        // outer curve's control point is the midpoint shifted by the bulge, and the inner curve's
        // control point is shifted one more thickness. Filling the closed path between them gives
        // a crescent that is thickest at the middle.
        float cy = (y + y2) / 2 + dir * width;
        float cy2 = dir * height + cy;
        float sy = y + dir * height;
        float ey = y2 + dir * height;
        Path slur = new Path();
        slur.moveTo(x, sy);
        slur.quadTo(cx, cy, x2, ey);
        slur.lineTo(x2, ey);
        slur.quadTo(cx, cy2, x, sy);
        // Paint.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.getLineColor());
        canvas.drawPath(slur, paint);
    }

    /**
     * Paints the measure bound by setup. It draws per-note marks in note order, then the chord
     * diagrams, then the barline repeat marks and the ending bracket. It changes the paint's
     * color, style, stroke width, typeface and text size, and leaves them changed.
     */
    public  void draw(Canvas canvas, Paint paint) {
        if (measure != null) {
            paint.setAntiAlias(true);
            // tab and string hold the fret and string of the most recent tab note. Tie stops and
            // hammer-on and pull-off stops read string from here, so they use the last tab note
            // seen.
            int tab = 0;
            int string = 0;
            //Vertical Layout for the lines.
            float bar_y = lineY[0] + style.getNoteX() * 6.5f;
            float bar2_y = lineY[0] + style.getNoteX() * 6f;
            float bar3_y = lineY[0] + style.getNoteX() * 5.5f;
            // Starting x for beams.
            Float bar_x1 = 0f;
            Float bar_x2 = 0f;
            Float bar_x3 = 0f;
            //Starting x for hammerons
            Float hammer_x1 = null;
            //Starting x for pulloffs
            Float pull_x1 = null;

            // x of the note that started a tie, used by a later tie stop.
            Float tie_x1 = null;

            // properties_x1 is the x where the open slur started; properties_fret is the fret of
            // the note that started a slide.
            float properties_x1 = 0;
            int properties_fret = 1;
            Float glissando_x1 = null;
            // Tuplet state: tuplet_x1 is the x of the first tuplet note, tuplet_number is the
            // actual-notes count read there, and tuplet_count counts the notes reached so far,
            // with 1 for the first.
            int tuplet_count = 1;
            Float tuplet_x1 = null;
            int tuplet_number = 0;
            // lastY and lastBackFret are the y and string number of the previous tab note. They
            // decide whether a chord member needs a line joining it to that note.
            float lastY = 0;
            int lastBackFret = 1;
            //Find the first note.
            int chordCount = - 1;

            // Non-zero while a slur is open. A slur start or a run of grace notes sets it; a slur
            // stop that does not start a new slur clears it.
            int slurStringStart = 0;
            // Single pass over the notes; the grace branch advances j past a whole run of grace
            // notes.
            for (int j = 0; j < measure.getNotes().size(); j++) {
                Note note = measure.getNotes().get(j);
                //grace notes
                if (note.getGrace() != null && note.getNotations() != null) {
                    // Grace notes use a smaller font size.
                    paint.setTextSize(style.getNoteHeight() * (float) 7 / 9);
                    // Grace notes are placed one getNoteX left of the next main note's fingering
                    // (chordCount + 1). The index is clamped to the last fingering so a run at the
                    // end of the measure stays in range.
                    ChordFingering fingering = system.getNotes().get(Math.min(chordCount + 1, system.getNotes().size() - 1));
                    float x = fingering.getXOffset() - style.getNoteX();
                    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                    // Centers the digits on the string line: the baseline moves down by minus half
                    // of metrics top plus bottom, where top is negative. With top -20 and bottom
                    // 6, the offset is 7.
                    float y = -(metrics.top + metrics.bottom) / 2 ;
                    // The first grace note's string gives the y for the whole run.
                    y += lineY[note.getNotations().getTechnical().getString() - 1];
                    int grace_chord_count = 1;
                    // Count the consecutive grace notes.
                    int i = j + 1;
                    // grace_chord_count is the run length, including this note; three grace notes
                    // in a row give 3.
                    while(i < measure.getNotes().size() &&  measure.getNotes().get(i).getGrace() != null) {
                        i++;
                        grace_chord_count++;
                    }
                    float twidth = 0;
                    // Draws the run left to right. Grace i is placed (grace_chord_count - i)
                    // getNoteX left of x, so the last one sits at x. twidth keeps the width of the
                    // last fret drawn, and the ticks below use it.
                    for (i = 1; i <= grace_chord_count; i++) {
                        Note current = measure.getNotes().get(j + i - 1);
                        if( current.getNotations() != null) {
                            int color = style.getLineColor();
                            // The color follows the barre state of the next main note's fingering:
                            // one color per current string 1 to 5, and the line color otherwise.
                            ChordFingering chf = fingering;
                            if (chf.isBarre()) {
                                if (chf.getCurrentString() == 1 ) {
                                    color = 0xFF006400; // dark green
                                } else if (chf.getCurrentString() == 2) {
                                    color = 0xFF90EE90; // light green
                                } else if (chf.getCurrentString() == 3) {
                                    color = 0xFFFFA500; // orange
                                } else if (chf.getCurrentString() == 4) {
                                    color = 0xFF8B0000; // dark red
                                } else if (chf.getCurrentString() == 5) {
                                    color = Color.CYAN;
                                }
                            }
                            paint.setColor(color);
                            twidth = paint.measureText(Integer.toString(current.getNotations().getTechnical().getFret()));
                            canvas.drawText(Integer.toString(current.getNotations().getTechnical().getFret()), x - twidth / 2 - style.getNoteX() * (grace_chord_count - i), y, paint);
                        }
                    }
                    // Only a lone grace note gets duration ticks under its fret, as wide as the
                    // fret text. An eighth draws a tick half a getNoteX below the string and
                    // continues into the 16th case, which adds one at five eighths of a getNoteX.
                    if (grace_chord_count == 1) {
                        float tick_y = lineY[note.getNotations().getTechnical().getString() - 1];
                        paint.setStrokeWidth(style.getBeatX());
                        switch(note.getNoteType()) {
                            case "eighth":
                                canvas.drawLine(x - twidth / 2, tick_y + style.getNoteX() / 2 , x + twidth / 2, tick_y + style.getNoteX() / 2, paint);
                                // fall through
                            case "16th":
                                canvas.drawLine(x - twidth / 2, tick_y + style.getNoteX() * 5 / 8, x + twidth / 2, tick_y + style.getNoteX() * 5 / 8, paint);
                                break;
                        }
                    }
                    // Slur
                    j = j + grace_chord_count - 1;
                    // Opens a slur from the first grace note's x; the main note that carries a
                    // slur stop closes it.
                    slurStringStart = 1;
                    properties_x1 = x - style.getNoteX() * (grace_chord_count - 1);
                    continue;
                }
                // Chords.
                if (!note.isChord()) {
                    // Only non-chord notes of voice 1 or lower move on to the next fingering.
                    // Chord members and voices 2 and up reuse the current fingering.
                    if( note.getVoice() < 2) {
                        chordCount++;
                    }
                }
                ChordFingering chord = system.getNotes().get(chordCount);
                //X and Y for the shaft.
                float beamWidth = style.getNoteX() * 3 / 4;
                float x = chord.getXOffset();
                // Voice 2 and higher is drawn one getNoteX left of the fingering x, so both voices
                // stay apart on the same beat.
                if (note.getVoice() > 1) {
                    x -= style.getNoteX();
                }
                // Draw a line over the notes.
                if (!note.isChord()) {
                    paint.setStrokeWidth(style.getBeatX());
                    paint.setColor(Color.BLACK);
                    // Draw a shaft.
                    if(chord.getLengthLevel() != 2 && chord.getLengthLevel() != 1 &&  note.getNotations() != null && note.getNotations().getTechnical() != null) {
                        // end_string becomes the largest string number among this note and the
                        // chord members that directly follow it. The scan stops at the first note
                        // that is not a chord member.
                        int end_string = note.getNotations().getTechnical().getString();
                        if (note.getVoice() > 1) {
                            for (int i = j + 1; i < measure.getNotes().size(); i++) {
                                Note n = measure.getNotes().get(i);
                                if( n.isChord()) {
                                    if (n.getNotations() != null && end_string < n.getNotations().getTechnical().getString()) {
                                        end_string = n.getNotations().getTechnical().getString();
                                    }
                                } else {
                                    break;
                                }
                            }
                            // Logs the staff reference whenever a stem is drawn for a voice 2 or
                            // higher note.
                            DebugLog.log("has multy:" + system.getStaffRef() + ", ");
                        } else {
                            for (int i = j + 1; i < measure.getNotes().size(); i++) {
                                Note n = measure.getNotes().get(i);
                                if( n.isChord()) {
                                    if( n.getNotations() != null) {
                                        if (end_string < n.getNotations().getTechnical().getString()) {
                                            end_string = n.getNotations().getTechnical().getString();
                                        }
                                    }
                                } else{
                                    break;
                                }
                            }
                        }
                        // Guard against an invalid string index.
                        if (end_string >= 1) {
                            float start_y = lineY[end_string - 1];
                            float end_y = start_y + style.getNoteX() / 2;
                            if (chord.getLengthLevel() != 2) {
                                if( chord.getLengthLevel() == 1) {
                                    end_y = bar2_y;
                                }
                                canvas.drawLine(x, end_y, x, bar_y, paint);
                            }
                        }
                    }
                }
                ///////////////////////////////////////////////////
                // Parse the note properties HERE for all
                // even the notes that not in notations
                String note_head = null;
                // y stays 0 for notes that are neither tab notes nor rests whose type is known.
                float y = 0;
                // Tab notes: the fret and string are kept for later steps, and the fret number is
                // drawn with the default typeface at getNoteHeight. string must be between 1 and 6
                // to index lineY.
                if( note.getNotations() != null && note.getNotations().getTechnical() != null) {
                    NoteTechnique technique = note.getNotations().getTechnical();
                    tab = technique.getFret();
                    string = technique.getString();
                    y = lineY[string - 1];
                    paint.setTypeface(null);
                    paint.setTextSize(style.getNoteHeight());
                    // Tab notes
                    note_head = Integer.toString(tab);
                } else {
                    // Other notes use the style typeface at getLineWidth, since their heads are
                    // rest glyphs.
                    paint.setTypeface(style.getTypeface());
                    paint.setTextSize(style.getLineWidth());
                    if( note.getRest() != null) {
                        if (note.getNoteType() == null && note.getDuration() != 0) {
                            // Derive the note type from the duration.
                            int tuplet_duration_line = (system.getLineCount() * measure.getAttributes().getDivisions() / 4);
                            if(tuplet_duration_line == note.getDuration() * 16 || (tuplet_duration_line * 3 == note.getDuration() * 32)) {
                                note.setNoteType("64th");
                                if(tuplet_duration_line * 3 == note.getDuration() * 32) {
                                    note.setDot(true);
                                }
                            } else if(tuplet_duration_line == note.getDuration() * 8 || (tuplet_duration_line * 3 == note.getDuration() * 16)) {
                                note.setNoteType("32nd");
                                if(tuplet_duration_line * 3 == note.getDuration() * 16) {
                                    note.setDot(true);
                                }
                            } else if(tuplet_duration_line == note.getDuration() * 4 || (tuplet_duration_line * 3 == note.getDuration() * 8) ) {
                                note.setNoteType("16th");
                                if(tuplet_duration_line * 3 == note.getDuration() * 8) {
                                    note.setDot(true);
                                }
                            } else if(tuplet_duration_line == note.getDuration() * 2 || (tuplet_duration_line * 3 == note.getDuration() * 4) ) {
                                note.setNoteType("eighth");
                                if(tuplet_duration_line * 3 == note.getDuration() * 4) {
                                    note.setDot(true);
                                }
                            }else if(note.getDuration() == tuplet_duration_line) {
                                note.setNoteType("quarter");
                            } else if(note.getDuration() == tuplet_duration_line * 2) {
                                note.setNoteType("half");
                            } else if(note.getDuration() == tuplet_duration_line * 4) {
                                note.setNoteType("whole");
                            }
                        }
                        // Each rest type maps to a glyph and to a vertical anchor near a string
                        // line; an unmatched type leaves note_head null, and nothing is drawn.
                        if( note.getNoteType() != null) {
                            switch (note.getNoteType()) {
                                case "whole":
                                    note_head = Glyphs.WHOLE_REST;
                                    y = lineY[1];
                                    break;
                                case "half":
                                    note_head = Glyphs.HALF_REST;
                                    y = lineY[2];
                                    break;
                                case "quarter":
                                    y = lineY[2];
                                    note_head = Glyphs.QUARTER_REST;
                                    break;
                                case "eighth":
                                    note_head = Glyphs.EIGHTH_REST;
                                    y = lineY[1] + style.getNoteX() / 2;
                                    break;
                                case "16th":
                                    note_head = Glyphs.SIXTEENTH_REST;
                                    y = lineY[1] + style.getNoteX() / 2;
                                    break;
                                case "32nd":
                                    note_head = Glyphs.THIRTY_SECOND_REST;
                                    y = lineY[1];
                                    break;
                                case "64th":
                                    note_head = Glyphs.SIXTY_FOURTH_REST;
                                    y = lineY[0] + style.getNoteX() / 2;
                                    break;
                            }
                        }
                    }
                }
                // Actual drawing of the note head.
                if (note_head != null && !note.isPitchAssigned()) {
                    int color = style.getLineColor();
                    // Same barre color rule as for grace notes, taken from the current fingering.
                    if (chord.isBarre()) {
                        if (chord.getCurrentString() == 1) {
                            color = 0xFF006400; // dark green
                        } else if (chord.getCurrentString() == 2) {
                            color = 0xFF90EE90; // light green
                        } else if (chord.getCurrentString() == 3) {
                            color = 0xFFFFA500; // orange
                        } else if (chord.getCurrentString() == 4) {
                            color = 0xFF8B0000; // dark red
                        } else if (chord.getCurrentString() == 5) {
                            color = Color.CYAN;
                        }
                    }
                    paint.setColor(color);
                    boolean skip_the_system = false;
                    // Notes that do not match the chord box are marked with an X.
                    if (note.getRest() == null && note.getHarmonyIndex() != null && style.getNotationEngine().isEnabled()) {
                        skip_the_system = true;
                        ChordDiagram  harmonyBox = chordDiagrams[note.getHarmonyIndex()];
                        if( note.getNotehead() == null && harmonyBox.matches(tab, string)) {
                            skip_the_system = false;
                        } else {
                            float diff = style.getNoteHeight() * 9 / 32;
                            float x1 = x - diff;
                            float y1 = y - diff;
                            float x2 = x + diff;
                            float y2 = y + diff;
                            paint.setStrokeWidth(style.getBeatX());
                            canvas.drawLine(x1, y1, x2, y2, paint);
                            canvas.drawLine(x2, y1, x1, y2, paint);
                        }
                    }
                    if(!skip_the_system) {
                        // Harmonics are shown in angle brackets: fret 12 becomes <12>.
                        if (note.getNotations() != null && note.getNotations().getTechnical() != null && note.getNotations().getTechnical().getHarmonic() != null) {
                            note_head = "<" + note_head + ">";
                        }
                        // Center the text vertically.
                        float twidth = paint.measureText(note_head);
                        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                        // Same centering as for grace notes; the text is also centered
                        // horizontally on x.
                        float yFont = -(metrics.top + metrics.bottom) / 2;
                        float xPos = x - twidth / 2;
                        float yPos = yFont + y;
                        boolean visible = true;
                        if (note.getRest() != null) {
                            if (note.getVoice() > 1) {
                                // Rests of the other voices are not drawn.
                                visible = false;
                            }
                        }
                        if (visible) {
                            canvas.drawText(note_head, xPos, yPos, paint);
                        }
                    }
                    // Draw a box around the noteheads of the chord.
                    if(!note.isChord() && note.getNotehead() != null) {
                        // A note with an explicit notehead gets a rectangle around the strings of
                        // itself and its directly following chord members. It runs from half a
                        // getNoteX above the smallest string number to half below the largest, and
                        // 13/32 getNoteHeight to each side of the fingering x. The top and bottom
                        // lines stick out by half a stroke so the corners close.
                        float x_beat = chord.getXOffset();
                        float halfNote = style.getNoteHeight() * 13 / 32;
                        int max_string = note.getNotations().getTechnical().getString();
                        int min_string = max_string;
                        for (int i = j + 1; i < measure.getNotes().size(); i++) {
                            Note current = measure.getNotes().get(i);
                            if(current.isChord()) {
                                int mmm = current.getNotations().getTechnical().getString();
                                if( mmm < min_string) {
                                    min_string = mmm;
                                } else if( mmm > max_string ) {
                                    max_string = mmm;
                                }
                            } else {
                                break;
                            }
                        }
                        float x1 = x_beat - halfNote;
                        float x2 = x_beat + halfNote;
                        float top = lineY[min_string - 1] - style.getNoteX() / 2;
                        float bottom = lineY[max_string - 1] + style.getNoteX() / 2;
                        canvas.drawLine(x1, top, x1, bottom, paint);
                        canvas.drawLine(x1 - style.getBeatX() / 2, bottom, x2 + style.getBeatX() / 2 , bottom, paint);
                        canvas.drawLine(x2, top, x2, bottom, paint);
                        canvas.drawLine(x1 - style.getBeatX() / 2, top, x2 + style.getBeatX() / 2 , top, paint);
                    }
                    // Connect distant notes of a chord with a line.
                    if(note.getNotations() != null &&  note.getNotations().getTechnical() != null) {
                        // A chord member more than getNoteX + 10 away vertically from the previous
                        // tab note gets a line joining the two. There is no line for half or whole
                        // notes, or when another note of the same chord lies on a string strictly
                        // between them.
                        if (note.isChord() && Math.abs(y - lastY) > style.getNoteX() + 10) {
                            // Half and whole notes get no line.
                            boolean draw_line = true;
                            if( note.getNoteType() != null ) {
                                if ("half".equals(note.getNoteType()) || "whole".equals(note.getNoteType())) {
                                    draw_line = false;
                                }
                            } else if( note.getDuration() != 0) {
                                // Derive the note type from the duration.
                                int tuplet_duration_line = (system.getLineCount() * measure.getAttributes().getDivisions() / 4);
                                if(tuplet_duration_line == note.getDuration() * 16 || (tuplet_duration_line * 3 == note.getDuration() * 32)) {
                                    note.setNoteType("64th");
                                } else if(tuplet_duration_line == note.getDuration() * 8 || (tuplet_duration_line * 3 == note.getDuration() * 16)) {
                                    note.setNoteType("32nd");
                                } else if(tuplet_duration_line == note.getDuration() * 4 || (tuplet_duration_line * 3 == note.getDuration() * 8) ) {
                                    note.setNoteType("16th");
                                } else if(tuplet_duration_line == note.getDuration() * 2 || (tuplet_duration_line * 3 == note.getDuration() * 4) ) {
                                    note.setNoteType("eighth");
                                }else if(note.getDuration() == tuplet_duration_line ) {
                                    note.setNoteType("quarter");
                                } else if(note.getDuration() == tuplet_duration_line * 2) {
                                    note.setNoteType("half");
                                } else if(note.getDuration() == tuplet_duration_line * 4) {
                                    note.setNoteType("whole");
                                }

                                if("half".equals(note.getNoteType()) || "whole".equals(note.getNoteType())) {
                                    draw_line = false;
                                }
                            }
                            if(draw_line) {
                                // big and small are the two string numbers being joined. The scan
                                // starts at the chord's first note and stops at the next non-chord
                                // note. Joining strings 2 and 5 with a member on string 3 drops
                                // the line.
                                int str = note.getNotations().getTechnical().getString();
                                int big = lastBackFret > str ? lastBackFret : str;
                                int small = lastBackFret >= str ? str : lastBackFret;
                                int noteIndex = chord.getNoteIndex();
                                for (int c = noteIndex; c < measure.getNotes().size(); c++) {
                                    Note nt = measure.getNotes().get(c);
                                    if (nt.getNotations() == null || nt.getNotations().getTechnical() == null) {
                                        continue;
                                    }
                                    int nt_str = nt.getNotations().getTechnical().getString();
                                    if( nt.isChord() || c == noteIndex) {
                                        if (nt_str < big && nt_str > small) {
                                            draw_line = false;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }

                                }
                            }
                            if( draw_line ) {
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setStrokeWidth(style.getBeatX());
                                float start;
                                float end;
                                // Line, top to bottom.
                                if( y > lastY) {
                                    start = y - style.getNoteX() / 2;
                                    end = lastY + style.getNoteX() / 2;
                                } else {
                                    start = y + style.getNoteX() / 2;
                                    end = lastY - style.getNoteX() / 2;
                                }
                                paint.setColor(style.getLineColor());
                                canvas.drawLine(x, start, x , end, paint);
                                paint.setStyle(Paint.Style.FILL);

                            }
                        }
                        // Each tab note that reaches this step becomes the reference for the next
                        // chord member, including notes drawn as an X.
                        lastY = y;
                        lastBackFret = note.getNotations().getTechnical().getString();
                    }
                }

                // Arpeggio.
                if( note.isFromTab()) {

                    if( note.getNotations().getArpeggiate() != null) {
                        // The arpeggio runs between the two string numbers held by getStartString() and
                        // getEndString(). The wavy form stacks one curve segment per string gap
                        // between them.
                        int start_value = note.getStartString() > note.getEndString() ? note.getStartString() : note.getEndString();
                        if( start_value >= 1) {
                            // Each wave segment is one getNoteX tall: a cubic from the string up
                            // one step, with control points half a getNoteX to either side at
                            // mid-height, which makes an S-shaped wiggle.
                            float height = style.getNoteX();
                            // start_value is a string number, so it maps to lineY[start_value - 1].
                            float start_y = lineY[start_value - 1];
                            float end_y = start_y - style.getNoteX();
                            float start_c = (start_y + end_y) / 2;
                            float control_x1 = x - height / 2;
                            float control_x2 = x + height / 2;
                            // number_of_c is the string distance. The first segment starts at the
                            // larger string number, and each copy is shifted one getNoteX up, so
                            // strings 2 to 5 give three stacked segments. Equal start and end
                            // strings draw no wave, only the arrow.
                            int number_of_c = Math.abs(note.getEndString() - note.getStartString());
                            if( number_of_c > 0) {
                                Path arp = new Path();
                                arp.moveTo(x, start_y);
                                arp.cubicTo(control_x1, start_c, control_x2, start_c, x, end_y);
                                paint.setStyle(Paint.Style.STROKE);
                                canvas.drawPath(arp, paint);
                                for(int c = 1; c < number_of_c; c++) {
                                    arp.offset(0, - style.getNoteX());
                                    canvas.drawPath(arp, paint);
                                }
                                paint.setStyle(Paint.Style.FILL);
                            }
                            // When the start string is smaller, the arrow sits at the lower end
                            // and points down. Otherwise it sits number_of_c steps higher, at the
                            // top of the wave, and points up. Each is shifted by getNoteX / 12 to
                            // line up with the curve.
                            if (note.getStartString() < note.getEndString()) {
                                Path arrow = new Path();
                                arrow.moveTo(x - style.getNoteHeight() / 3 - style.getNoteX() / 12, start_y - style.getNoteHeight() / 4);
                                arrow.lineTo(x + style.getNoteHeight() / 3 - style.getNoteX() / 12, start_y - style.getNoteHeight() / 4);
                                arrow.lineTo(x - style.getNoteX() / 12, start_y + style.getNoteHeight() / 2);
                                arrow.close();
                                canvas.drawPath(arrow, paint);
                            } else {
                                Path arrow = new Path();
                                float by = start_y - number_of_c * height;
                                arrow.moveTo(x - style.getNoteHeight() / 3 + style.getNoteX() / 12, by + style.getNoteHeight() / 4);
                                arrow.lineTo(x + style.getNoteHeight() / 3 + style.getNoteX() / 12, by + style.getNoteHeight() / 4);
                                arrow.lineTo(x + style.getNoteX() / 12, by - style.getNoteHeight() / 2);
                                arrow.close();
                                canvas.drawPath(arrow, paint);
                            }
                        }
                    } else {
                        // Direction of the arpeggio
                        boolean dir = note.getStartString() > note.getEndString();
                        // start is the larger string number, so start_y is the lower end on screen
                        // and end_y the upper.
                        int start = dir ? note.getStartString() : note.getEndString();
                        int end = !dir ? note.getStartString() : note.getEndString();
                        // Draw a straight line.
                        float start_y = lineY[start - 1];
                        float end_y = lineY[end - 1];
                        canvas.drawLine(x, start_y, x, end_y, paint);
                        // Draw arrowhead
                        if (note.getStartString() < note.getEndString()) {
                            Path arrow = new Path();
                            arrow.moveTo(x - style.getNoteHeight() / 3, start_y - style.getNoteHeight() / 4);
                            arrow.lineTo(x + style.getNoteHeight() / 3, start_y - style.getNoteHeight() / 4);
                            arrow.lineTo(x, start_y + style.getNoteHeight() / 2);
                            arrow.close();
                            canvas.drawPath(arrow, paint);
                        } else {
                            Path arrow = new Path();
                            float by = start_y - (note.getStartString() - note.getEndString()) * style.getNoteX();
                            arrow.moveTo(x - style.getNoteHeight() / 3, by + style.getNoteHeight() / 4);
                            arrow.lineTo(x + style.getNoteHeight() / 3, by + style.getNoteHeight() / 4);
                            arrow.lineTo(x, by - style.getNoteHeight() / 2);
                            arrow.close();
                            canvas.drawPath(arrow, paint);
                        }
                    }
                }
                // Resets to black so flags, dots and later marks do not pick up a head or arpeggio
                // color.
                paint.setColor(Color.BLACK);
                /////////////////////////////////////
                // Parsing flags. ///////////////////
                /////////////////////////////////////
                int flag_count = 0;
                if (!note.isChord()) {
                    paint.setStrokeWidth(style.getBeatX() * 2);
                    // Beams and flags are drawn only for non-rest notes whose fingering length
                    // level is 0.
                    if (chord.getLengthLevel() == 0 && note.getRest() == null) {
                        boolean no_beam = false;
                        // A note without beam data gets separate pegs. Beam data is used only when
                        // the first beam number is below 4; otherwise no flags are drawn and
                        // flag_count is 0.
                        if(note.getBeams() == null) {
                            no_beam = true;
                        } else if(note.getBeams().get(0).getNumber() < 4) {
                            flag_count = note.getBeams().size();
                            // two is half the base stroke. Beams start half a stroke left of the
                            // begin stem and end half a stroke right of the end stem, so they
                            // cover both stems fully.
                            float two = style.getBeatX() / 2;
                            boolean isEnd = false;
                            boolean isBegin = false;

                            for (NumberedNameParser beam : note.getBeams()) {
                                String beamValue = beam.getName();
                                int number = beam.getNumber();
                                // The stem x is worked out again for each beam, with the same
                                // voice shift as x.
                                float stemX = chord.getXOffset();
                                if (note.getVoice() > 1) {
                                    stemX -= style.getNoteX();
                                }
                                switch(beamValue) {
                                    // begin stores the start x for its level; levels above 3 are
                                    // ignored.
                                    case "begin":
                                        if( number == 1) {
                                            bar_x1 = stemX - two;
                                        } else if ( number == 2) {
                                            bar_x2 = stemX - two;
                                        } else if ( number == 3) {
                                            bar_x3 = stemX - two;
                                        }
                                        isBegin = true;
                                        break;
                                    case "end":
                                        // end draws from the stored start at its level's height. A
                                        // level-1 start still at 0 means no begin was seen, so the
                                        // note falls back to separate pegs.
                                        float xEnd = stemX + two;
                                        if( number == 1) {
                                            if( bar_x1 != 0) {
                                                canvas.drawLine(bar_x1, bar_y, xEnd, bar_y, paint);
                                            } else {
                                                no_beam = true;
                                            }
                                            bar_x1 = null;
                                        } else if ( number == 2) {
                                            canvas.drawLine(bar_x2, bar2_y, xEnd, bar2_y, paint);
                                            bar_x2 = null;
                                        } else if ( number == 3) {
                                            canvas.drawLine(bar_x3, bar3_y, xEnd, bar3_y, paint);
                                            bar_x3 = null;
                                        }
                                        isEnd = true;
                                        break;
                                    // Hooks are half a beamWidth long: backward hooks extend left
                                    // of the stem, forward hooks to the right.
                                    case "backward hook":
                                        if( number == 1) {
                                            canvas.drawLine(stemX - beamWidth / 2, bar_y, stemX, bar_y, paint);
                                        } else if ( number == 2) {
                                            canvas.drawLine(stemX - beamWidth / 2, bar2_y, stemX, bar2_y, paint);
                                        } else if ( number == 3) {
                                            canvas.drawLine(stemX - beamWidth / 2, bar3_y, stemX, bar3_y, paint);
                                        }
                                        isEnd = false;
                                        break;
                                    case "forward hook":
                                        if( number == 1) {
                                            // The pegs are bent right.
                                            canvas.drawLine(stemX , bar_y, stemX +  beamWidth / 2, bar_y, paint);
                                        } else if ( number == 2) {
                                            canvas.drawLine(stemX , bar2_y, stemX + beamWidth / 2, bar2_y, paint);
                                        } else if ( number == 3) {
                                            canvas.drawLine(stemX , bar3_y, stemX + beamWidth / 2, bar3_y, paint);
                                        }
                                        isBegin = false;
                                        break;
                                }
                                if(isBegin) {
                                    // Walk the notes of the chord.
                                    for(int i = j; i < measure.getNotes().size(); i++) {
                                        Note current = measure.getNotes().get(i);
                                        if(!current.isChord()) {

                                        }
                                    }
                                } else if(isEnd) {
                                    // Walk the notes of the chord.
                                    for(int i = j; i > -1; i--) {
                                        Note current = measure.getNotes().get(i);
                                        if(!current.isChord()) {

                                        }
                                    }
                                }
                            }



                        } else {
                            flag_count = 0;
                        }
                        // Drawing separate pegs for each note.
                        if(no_beam) {
                            // divisions uses the same quarter reference as tuplet_duration_line.
                            // Pegs start half a stroke left of x and are beamWidth long. A 32nd or
                            // dotted 32nd gets three pegs, a 16th or dotted 16th two, an eighth or
                            // dotted eighth one. With divisions 16, duration 2 gives three, 4
                            // gives two and 8 gives one.
                            int divisions = system.getLineCount() * measure.getAttributes().getDivisions() / 4;
                            float x1 = x - style.getBeatX() / 2;
                            float x2 = x1 +  beamWidth;
                            // Three pegs.
                            if(divisions  == note.getDuration() * 8 || (divisions * 3 == note.getDuration() * 16)) {
                                canvas.drawLine(x1, bar_y, x2, bar_y , paint);
                                canvas.drawLine(x1, bar2_y, x2, bar2_y , paint);
                                canvas.drawLine(x1, bar3_y, x2, bar3_y , paint);
                                flag_count = 3;
                            }
                            if (divisions == note.getDuration() * 4 || divisions * 3 == note.getDuration() * 8) {
                                canvas.drawLine(x1, bar2_y, x2, bar2_y , paint);
                                canvas.drawLine(x1, bar_y, x2, bar_y, paint);
                                flag_count = 2;
                            } else if( divisions == note.getDuration() * 2 || (divisions * 3 == note.getDuration() * 4)) {
                                canvas.drawLine(x1, bar_y, x2, bar_y, paint);
                                flag_count = 1;
                            }
                        }
                    }
                }
                // Dot parameters.
                if( note.getDot() != null && !note.isChord() ) {
                    float yd = 0;
                    float xd = 0;
                    float m_y = 0;
                    // Rest dots sit beamWidth right of x, half a getNoteX above string 3.
                    if( note.getRest() != null) {
                        xd = x + beamWidth;
                        yd = lineY[2] - style.getNoteX() / 2;
                    } else {
                        // Note dots sit half a beamWidth right of x, one level above the last flag
                        // used: bar_y with no flags, bar2_y with one, bar3_y with two, and a
                        // quarter getNoteX below string 6 with three.
                        switch (flag_count) {
                            case 0:
                                m_y = bar_y;
                                break;
                            case 1:
                                m_y = bar2_y;
                                break;
                            case 2:
                                m_y = bar3_y;
                                break;
                            case 3:
                                m_y = lineY[5] + (bar_y - bar2_y) / 2;
                                break;
                        }
                        xd = x + beamWidth / 2;
                        yd = m_y;
                    }
                    paint.setTypeface(style.getTypeface());
                    paint.setTextSize(style.getLineWidth() * 2 / 3);
                    canvas.drawText(Glyphs.AUGMENTATION_DOT, xd, yd, paint);
                }
                // Ties.
                if (note.isTieStop() && tie_x1 != null) {
                    // Draws a downward arc on the current string from the stored tie start to this
                    // fingering's x.
                    drawSlur(tie_x1, lineY[string - 1], chord.getXOffset(), lineY[string - 1], true, canvas, paint);
                }
                if(note.isTieStart()) {
                    // The tie start x is recorded only when a next note exists and it is not a
                    // chord member.
                    boolean positionValid = false;

                    if(j + 1 < measure.getNotes().size()) {
                        Note nt = measure.getNotes().get(j + 1);
                        if(!nt.isChord()) {
                            positionValid = true;
                        }
                    }
                    if (positionValid) {
                        tie_x1 = chord.getXOffset();

                    }
                    // A tie on the measure's last fingering also draws an arc to the right edge of
                    // the measure bounds.
                    if(chordCount == system.getNotes().size() - 1) {
                        drawSlur(chord.getXOffset(), y, system.getBounds().right, y, true, canvas, paint);
                    }
                }
                // HammerOn/PullOff
                if(!note.isChord() && note.getNotations() != null && note.getNotations().getTechnical() != null) {
                    if(note.getNotations().getTechnical().getHammerOn() != null) {
                        switch(note.getNotations().getTechnical().getHammerOn().getType()) {
                            case "start":
                                hammer_x1 = chord.getXOffset();
                                break;
                            case "stop":
                                float ty = lineY[string - 1];
                                float tx = ty - style.getNoteX();
                                if( hammer_x1 != null) {
                                    // CanvasHelper.drawSlur with pointsDown false places the arc
                                    // above the string; the start is cleared afterwards so the
                                    // next pair begins fresh.
                                    CanvasHelper.drawSlur(style, hammer_x1, ty, chord.getXOffset(), ty, false, canvas, paint);
                                    // Draw H:
                                    float ix = (hammer_x1 + chord.getXOffset()) / 2;
                                    float iy = ty - style.getNoteX() * 3 / 2;
                                    float radius = style.getNoteX() / 3;
                                    paint.setStyle(Paint.Style.STROKE);
                                    paint.setStrokeWidth(style.getBeatX());
                                    canvas.drawCircle(ix, iy, radius, paint);
                                    paint.setStyle(Paint.Style.FILL);
                                    //Write an H
                                    paint.setTypeface(null);
                                    // The letter is sized to the circle, 7/4 of its radius, and
                                    // centered on it with the same metrics trick used for fret
                                    // numbers.
                                    paint.setTextSize(radius * 7 / 4);
                                    float twidth = paint.measureText("H");
                                    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                                    float yFont = -(metrics.top + metrics.bottom) / 2 ;
                                    float xPos = ix - twidth / 2;
                                    float yPos = yFont + iy;
                                    canvas.drawText("H", xPos, yPos, paint);
                                    // Cleaning start x point.
                                    hammer_x1 = null;
                                }
                                break;
                        }
                    }
                    if(note.getNotations().getTechnical().getPullOff() != null) {
                        switch(note.getNotations().getTechnical().getPullOff().getType()) {
                            case "start":
                                pull_x1 = chord.getXOffset();
                                break;
                            case "stop":
                                float ty = lineY[string - 1];
                                float tx = ty - style.getNoteX();
                                if( pull_x1 != null) {
                                    // Same arc and circle as the hammer-on, lettered P.
                                    CanvasHelper.drawSlur(style, pull_x1, ty, chord.getXOffset(), ty, false, canvas, paint);
                                    // Draw P:
                                    float ix = (pull_x1 + chord.getXOffset()) / 2;
                                    float iy = ty - style.getNoteX() * 3 / 2;
                                    float radius = style.getNoteX() / 3;
                                    paint.setStyle(Paint.Style.STROKE);
                                    paint.setStrokeWidth(style.getBeatX());
                                    canvas.drawCircle(ix, iy, radius, paint);
                                    paint.setStyle(Paint.Style.FILL);
                                    //Write a P
                                    paint.setTypeface(null);
                                    paint.setTextSize(radius * 7 / 4);
                                    float twidth = paint.measureText("P");
                                    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                                    float yFont = -(metrics.top + metrics.bottom) / 2 ;
                                    float xPos = ix - twidth / 2;
                                    float yPos = yFont + iy;
                                    canvas.drawText("P", xPos, yPos, paint);
                                    // Cleaning start x point.
                                    pull_x1 = null;
                                }
                                break;
                        }
                    }
                }
                // A slide start records its x and fret. A later slide note of another type draws a
                // slanted line between the two fingerings, inset half a getNoteHeight at each end.
                // Start fret 7 and end fret 5 give dir 1, so the line runs from above y down to
                // below y; a rising fret reverses it.
                if(note.getNotations() != null && note.getNotations().getSlide() != null) {
                    if ("start".equals(note.getNotations().getSlide().getType())) {
                        glissando_x1 = chord.getXOffset();
                        properties_fret = tab;
                    } else if (glissando_x1 != null) {
                        float glissando_x2 = chord.getXOffset();
                        int dir = properties_fret > tab ? 1 : -1;
                        float start_x = glissando_x1 + style.getNoteHeight() / 2;
                        float end_x = glissando_x2 - style.getNoteHeight() / 2;
                        float start_y = y - style.getNoteHeight() / 3 * dir;
                        float end_y = y + style.getNoteHeight() / 3 * dir;
                        paint.setStrokeWidth(style.getBeatX());
                        canvas.drawLine(start_x, start_y, end_x, end_y, paint);
                    }
                }
                // Tuplet
                if(note.getTimeModification() != null) {
                    // The first note with a time modification stores its x and actual-notes count.
                    // Each later non-chord note adds one, and when the count reaches tuplet_number
                    // the bracket is drawn to this note's x and the state resets; for a triplet,
                    // the third note closes it.
                    if(tuplet_x1 == null) {
                        tuplet_x1 = chord.getXOffset();
                        tuplet_number = note.getTimeModification().getActualNotes();
                    } else {
                        // Do not count chords.
                        if(!note.isChord()) {
                            tuplet_count++;
                        }
                        if(tuplet_count == tuplet_number) {
                            float tuplet_x2 = chord.getXOffset();
                            // The bracket sits 7 getNoteX below string 1, under the beams. Its
                            // ends rise by 5% of getStringGap(), and the horizontal line leaves a
                            // gap of 4/9 getNoteX on each side of the midpoint for the number.
                            float tuplet_y1 = lineY[0] + style.getNoteX() * 7;
                            float vertical;
                            // Draw a tuplet.
                            vertical = style.getStringGap() * 0.05f;
                            float numb_x = (tuplet_x1 + tuplet_x2) / 2;
                            //Draw small lines.
                            paint.setStrokeWidth(style.getBeatX());
                            canvas.drawLine(tuplet_x1, tuplet_y1 - vertical, tuplet_x1, tuplet_y1 + style.getBeatX() / 2, paint);
                            canvas.drawLine(tuplet_x2, tuplet_y1 - vertical, tuplet_x2, tuplet_y1 + style.getBeatX() / 2, paint);
                            // Bracket with a gap for the number.
                            float gap_x1 = (tuplet_x1 + tuplet_x2) / 2 - style.getNoteX() * 4 / 9;
                            float gap_x2 = (tuplet_x1 + tuplet_x2) / 2 + style.getNoteX() * 4 / 9;
                            canvas.drawLine(tuplet_x1, tuplet_y1, gap_x1, tuplet_y1, paint);
                            canvas.drawLine(gap_x2, tuplet_y1, tuplet_x2, tuplet_y1, paint);
                            paint.setColor(Color.BLACK);
                            paint.setTextSize(style.getNoteHeight());
                            String tuplet_number_str = Integer.toString(tuplet_number);
                            float twidth = paint.measureText(tuplet_number_str);
                            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                            // The number is centered on the bracket's midpoint and vertically on
                            // its line, moved down half a stroke.
                            float yFont = -(metrics.top + metrics.bottom) / 2 + (style.getBeatX() / 2 + tuplet_y1);
                            float xPos = numb_x - twidth / 2;
                            canvas.drawText(tuplet_number_str, xPos, yFont, paint);
                            tuplet_count = 1;
                            tuplet_x1 = null;
                        }
                    }
                }
                /// Slur parsing.
                Note original = measure.getNotes().get(chord.getNoteIndex());
                // With a slur open, a stop draws an upward arc from properties_x1 to this x at the
                // chord's smallest string number, so the arc passes over the top note. If the same
                // note also starts a slur, it becomes the new start.
                if(slurStringStart != 0) {
                    if( original.getNotations() != null && original.getNotations().getSlur() != null && original.getNotations().getSlur().isStop()) {
                        int turnedAroundString = original.getNotations().getTechnical().getString();
                        for (int i = chord.getNoteIndex() + 1; i < measure.getNotes().size(); i++) {
                            Note note1 = measure.getNotes().get(i);
                            if(note1.isChord()) {
                                 turnedAroundString = note1.getNotations().getTechnical() != null && note1.getNotations().getTechnical().getString() < turnedAroundString ? note1.getNotations().getTechnical().getString() : turnedAroundString;
                            }  else break;
                        }
                        //Found the start. Proceed with drawing.
                        float xOffset = chord.getXOffset();
                        drawSlur(properties_x1, lineY[turnedAroundString - 1], xOffset, lineY[turnedAroundString - 1], false, canvas, paint);
                        if( original.getNotations().getSlur().isStart())  {
                            properties_x1 = chord.getXOffset();
                        } else {
                            slurStringStart = 0;
                        }
                    }
                } else {
                    // With no slur open, a start only records its x.
                    if( original.getNotations() != null && original.getNotations().getSlur() != null && original.getNotations().getSlur().isStart()) {
                        slurStringStart = 1;
                        properties_x1 = chord.getXOffset();
                    }
                }
            }
            // Draw the chord boxes.
            if (chordDiagrams != null) {
                // Diagrams are painted after all notes; null entries are skipped.
                for (ChordDiagram diagram : chordDiagrams) {
                    if (diagram != null) {
                        diagram.draw(canvas, paint);
                    }
                }
            }
            // Draw a repeat if exists //
            BarlineParser bl = measure.getBarline();
            if(bl != null) {
                paint.setColor(style.getLineColor());
                // Handle Repeat

                if(bl.getRepeat() != null) {
                    if ("backward".equals(bl.getRepeat().getDirection())) {
                        float width = style.getBeatX() * 4;
                        paint.setStrokeWidth(width);
                        // The thick line is inset by half its width, so its outer edge lies on the
                        // measure bound.
                        float rep_x = system.getBounds().right - width / 2;
                        canvas.drawLine(rep_x, lineY[0], rep_x, lineY[5], paint);
                        paint.setStrokeWidth(style.getBeatX());
                        canvas.drawLine(rep_x - 3 * width / 2, lineY[0], rep_x - 3 * width / 2, lineY[5], paint);
                        float cx = rep_x - 3 * width / 2 - 3 * width / 2;
                        float cy1 = lineY[1] + style.getNoteX() / 2;
                        float cy2 = lineY[3] + style.getNoteX() / 2;
                        canvas.drawCircle(cx, cy1, style.getNoteX() / 4, paint);
                        canvas.drawCircle(cx, cy2, style.getNoteX() / 4, paint);
                    } else {
                        float width = style.getBeatX() * 4;
                        paint.setStrokeWidth(width);
                        float rep_x = system.getBounds().left + width / 2;
                        canvas.drawLine(rep_x, lineY[0], rep_x, lineY[5], paint);
                        paint.setStrokeWidth(style.getBeatX());
                        canvas.drawLine(rep_x + 3 * width / 2, lineY[0], rep_x + 3 * width / 2, lineY[5], paint);
                        float cx = rep_x + 3 * width / 2 + 3 * width / 2;
                        float cy1 = lineY[1] + style.getNoteX() / 2;
                        float cy2 = lineY[3] + style.getNoteX() / 2;
                        canvas.drawCircle(cx, cy1, style.getNoteX() / 4, paint);
                        canvas.drawCircle(cx, cy2, style.getNoteX() / 4, paint);
                    }
                } else if(bl.getEnding() == null && "right".equals(bl.getLocation())) {
                    float width = style.getBeatX() * 4;
                    paint.setStrokeWidth(width);
                    float rep_x = system.getBounds().right - width / 2;
                    canvas.drawLine(rep_x, lineY[0], rep_x, lineY[5], paint);
                    paint.setStrokeWidth(style.getBeatX());
                    canvas.drawLine(rep_x - 3 * width / 2, lineY[0], rep_x - 3 * width / 2, lineY[5], paint);
                }
            }

            // Draw the ending bracket.
            if (!style.isTablature() && system.isTied()) {
                // The bracket line runs 1.5 getLineH above the measure top across its width,
                // starting half a stroke left so it joins the left edge.
                float h = style.getLineH();
                float x1 = system.getBounds().left;
                float x2 = system.getBounds().right;
                float y1 = system.getBounds().top;
                float ty = system.getBounds().top - 3 * h / 2;
                paint.setColor(style.getLineColor());
                paint.setStrokeWidth(style.getBeatX());
                canvas.drawLine(x1 - style.getBeatX() / 2, ty, x2 , ty, paint);
                // An ending start writes its text, or its number when the text is null or empty,
                // half a getLineH in from the left and vertically centered between the bracket and
                // the measure top, then draws the left side. An ending stop draws the right side,
                // half a stroke in.
                if( measure.getBarline() != null && measure.getBarline().getEnding() != null) {
                    if (measure.getBarline().getEnding().isStart()) {
                        String endValue = measure.getBarline().getEnding().getText();
                        if(endValue == null || "".equals(endValue)) {
                            endValue = measure.getBarline().getEnding().getNumber();
                        }
                        paint.setTextSize(h);
                        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                        float yFont = -(metrics.top + metrics.bottom) / 2 ;
                        canvas.drawText(endValue, x1 + h / 2, yFont + (y1 + ty) / 2, paint);
                        // Left edge of the ending bracket.
                        canvas.drawLine(x1, y1, x1, ty, paint);
                    }
                    if (measure.getBarline().getEnding().isStop()) {
                        canvas.drawLine(x2 - style.getBeatX() / 2, y1, x2 - style.getBeatX() / 2, ty, paint);
                    }

                }
            }
        }
    }

}
