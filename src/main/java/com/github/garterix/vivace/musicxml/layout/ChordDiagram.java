/*
 * Turns a harmony with a fret frame, or a chord name found in a built-in table, into a six-string
 * chord box painted on an Android Canvas. setHarmony and setChordByName fill the per-string frets
 * and labels, the barres, the offset and the row count, then call layout. layout places the grid
 * and text labels, and draw paints only what layout placed. Call setBounds before either setter,
 * because both end by laying out against bounds. isFretEmpty reads the same arrays and shifts rows
 * back to absolute frets by the offset.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.garterix.vivace.musicxml.model.FrameNote;
import com.github.garterix.vivace.musicxml.model.Harmony;
import com.github.garterix.vivace.musicxml.model.StyledText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a six-string chord box. Per string index 0..5 (string 1 is index 0 and is drawn
 * rightmost), frets holds 0 or 7 for a label above the grid, 8 for a string covered by a barre, or
 * 1 and up for a dot on that fret row. Each barre is a Margins whose firstString and lastString are its end
 * strings (1-based), fret its fret row and finger a finger label, 0 for none.
 */
public class ChordDiagram {
    protected int color;
    protected float textSize;
    protected RectF bounds;
    protected StyledText titleLabel;
    protected RectF gridRect;
    protected float lineWidth;
    protected List<StyledText> noteLabels;
    protected int[] frets;
    /**
     * Label per 0-based string: a finger, "o" for open, "x" for unplayed or "-" for under a barre;
     * isFretEmpty branches on these.
     */
    protected String[] fingerings;
    /**
     * Built only in chord-names-only mode, where this larger title replaces the whole box.
     */
    private StyledText tabTitleLabel;
    protected String chordName;
    protected float fretSpacing;
    protected boolean initialized;
    protected float stringSpacing;
    /**
     * Grid row count: 3, or 4 or 5 when some string's fret reaches that.
     */
    protected int fretCount;
    protected Margins[] barres;
    /**
     * Starting fret as text, null when the offset is 0 or the table field is empty.
     */
    protected String fretOffset;
    protected StyledText offsetLabel;
    /**
     * Kept from the last setter so draw can lay out again.
     */
    private TabStaffLayout renderContext;

    /**
     * Scans forward from index i for the "stop" of a barre whose start note is notes[i - 1] on
     * 1-based string `string`, and returns the index of the last note read so the caller resumes
     * after it. The stop note's string becomes firstString, the start string becomes lastString,
     * and the stop fret becomes a box row: with offset 5, fret 6 gives row 6 - 5 + 1 = 2. Without
     * a stop it returns i, leaving the start string covered but adding no barre.
     */
    private int parseBarre(int string, int offset, int i, List<FrameNote> notes) {
        {// First note of the barre.
            int str = notes.get(i - 1).getString() - 1;
            muteString(str);
        }


        int initialFret = notes.get(i - 1).getFret();
        for (int j = i; j < notes.size(); j++) {
            FrameNote frameNote = notes.get(j);
            int string1 = frameNote.getString() - 1;
            if ("stop".equals(frameNote.getBarre())) {
                muteString(string1);
                Margins barre;
                if (barres == null) {
                    barres = new Margins[1];
                    barres[0] = new Margins();
                    barre = barres[0];
                } else {
                    // Grows the array by one and keeps earlier barres in order.
                    Margins[] barresTemp = barres;
                    barres = new Margins[barresTemp.length + 1];
                    System.arraycopy(barresTemp, 0, barres, 0, barresTemp.length);
                    barres[barresTemp.length] = new Margins();
                    barre = barres[barresTemp.length];
                }
                barre.setFirstString(frameNote.getString());
                barre.setLastString(string);
                barre.setFret(frameNote.getFret() + (offset == 0 ? 0 : -offset + 1));
                return j;
            } else if ("start".equals(frameNote.getBarre())) {
                // A second start hands the rest of the scan to a fresh parse and returns its
                // result, so the earlier start adds no barre.
                return parseBarre(frameNote.getString(), offset, ++j, notes);
            } else {
                if (initialFret == frameNote.getFret()) {// Strings on the barre's fret are covered by it.
                    muteString(string1);
                }
            }
        }
        return i;
    }

    // Fret 8 and fingering "-" mark a string covered by a barre.
    private void muteString(int str) {
        frets[str] = 8;
        fingerings[str] = "-";
    }

    /**
     * Returns a chord shape in the form "name|fret offset|barres|fingerings|frets",
     * where each barre is "label-string-string-fret" and barres are separated by ':'.
     * The table is built on first use; a name it does not hold gives null.
     *
     * @param chordName the chord we want to obtain the shape for
     * @return the String format of the chord
     */
    public static String lookupChordShape(String chordName) {
        // The first call fills the shared table, and later calls reuse it.
        if (chordShapes == null) {
            chordShapes = new HashMap<String, String>();
            chordShapes.put("B-major-seventh", "Maj7|||o1o23-|010230");
            chordShapes.put("Fsus4", "Fsus4|||o1o23x|010230");
            chordShapes.put("GMaj", "GMaj|3|1-1-6-1|o1o23x|882338");
            chordShapes.put("C major", "C|||o1o23x|010237");
            chordShapes.put("D minor", "Dm|||142oox|132007");
            chordShapes.put("E minor", "Em|||ooo32o|000220");
            chordShapes.put("F major", "F||1-1-6-1|oo234o|882338");
            chordShapes.put("G major", "G|||4ooo23|300023");
            chordShapes.put("A minor", "Am|||o132ox|012207");
            chordShapes.put("G dominant seven", "G7|||1ooo23|100023");
            chordShapes.put("D major", "D|||231oxx|232000");
            chordShapes.put("F sharp minor", "F#m|2|1-1-6-1|ooo43o|888338");
            chordShapes.put("A major", "A|||o333ox|022200");
            chordShapes.put("A dominant seven", "A7|2|1-1-4-2|2oooox|388800");
        }
        return chordShapes.get(chordName);
    }

    /**
     * Maps a kind value to a name suffix, and any other value passes through unchanged. A null
     * value makes the String switch throw NullPointerException.
     */
    private String qualitySuffix(String quality) {
        switch (quality) {
            case "major":
                quality = "";
                break;
            case "minor":
                quality = "m";
                break;
            case "dominant":
                quality = "7";
                break;
        }
        return quality;
    }

    /**
     * Paints nothing until a setter has run. Barres are drawn after the dots, so they cover any
     * dot on the same spot. Anti-aliasing, stroke width, color and style stay set on the paint
     * afterwards.
     */
    public void draw(Canvas canvas, Paint paint) {
        if (initialized) {
            paint.setAntiAlias(true);
            if (renderContext.getNotationEngine().isChordNamesOnly()) {
                // A null title means layout last ran in the other mode, so it runs again first.
                if (tabTitleLabel == null) {
                    layout(renderContext);
                }
                tabTitleLabel.draw(canvas, paint);
            } else {
                if (titleLabel == null) {
                    layout(renderContext);
                }
                titleLabel.draw(canvas, paint);
                paint.setStrokeWidth(lineWidth);
                paint.setColor(0xFF000000);
                for (int i = 0; i < 6; i++) {
                    float x = gridRect.left + i * stringSpacing;
                    // The outer strings reach the outer edges of the nut, drawn at double width,
                    // and of the bottom line.
                    if (i == 0 || i == 5) {
                        canvas.drawLine(x, gridRect.top - lineWidth, x, gridRect.bottom + lineWidth / 2, paint);
                    } else {
                        canvas.drawLine(x, gridRect.top, x, gridRect.bottom, paint);
                    }
                }
                for (int i = 0; i < fretCount + 1; i++) {
                    if (i == 0) {
                        paint.setStrokeWidth(lineWidth * 2);
                    } else {
                        paint.setStrokeWidth(lineWidth);
                    }
                    float y = gridRect.top + i * fretSpacing;
                    canvas.drawLine(gridRect.left, y, gridRect.right, y, paint);
                }
                if (noteLabels != null) {
                    for (StyledText text : noteLabels) {
                        // Labels inside the grid, meaning fret dots and barre fingers, get a black
                        // circle under their white text; labels above the grid are text only.
                        if (text.getAnchorY() > gridRect.top) {
                            float x = text.getAnchorX();
                            float y = text.getAnchorY();
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(0xff000000);
                            canvas.drawCircle(x, y, gridRect.height() / 11, paint);
                        }
                        text.draw(canvas, paint);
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
                        // String s sits at left + (6 - s) * stringSpacing, so lastString sets the
                        // left end. A barre on strings 1 to 6, row 1, runs from half a gap left of
                        // the grid to half a gap right of it, is centered in row 1 and is half a
                        // row tall.
                        float left = gridRect.left + (6 - lastString) * stringSpacing - stringSpacing / 2;
                        float right = gridRect.left + (6 - firstString) * stringSpacing + stringSpacing / 2;
                        float centerY = gridRect.top + fret * fretSpacing - fretSpacing / 2;
                        RectF rectf = new RectF(left, centerY - fretSpacing / 4, right, centerY + fretSpacing / 4);
                        paint.setColor(0xff000000);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRoundRect(rectf, fretSpacing / 4, fretSpacing / 4, paint);
                    }
                }
            }
        }
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    /**
     * Needs bounds and string data, and replaces any earlier labels. The context's left margin
     * sets the title size, its padding the line width and its right margin the label size.
     */
    public void layout(TabStaffLayout ctx) {
        textSize = ctx.getLeftMargin();
        color = 0xFF000000;
        lineWidth = ctx.getPadding();
        if (ctx.getNotationEngine().isChordNamesOnly()) {
            tabTitleLabel = new StyledText();
            tabTitleLabel.setTextSizeValue(1.5f * textSize);
            tabTitleLabel.setColor(color);
            tabTitleLabel.layout(ctx.getPaint(), chordName, bounds.left, bounds.top + bounds.width());
        } else {
            titleLabel = new StyledText();
            titleLabel.setTextSizeValue(textSize);
            titleLabel.setColor(color);
            titleLabel.layout(ctx.getPaint(), chordName, bounds.centerX(), bounds.top + bounds.width() / 6);
            // The grid starts three fifths of the box width below the top, so the box must be
            // taller than that for the grid to have height.
            gridRect = new RectF(bounds.left, bounds.top + bounds.width() * 3 / 5, bounds.right, bounds.bottom);
            // A 100 by 150 grid with 3 rows gives rows 50 tall and strings 20 apart, across the
            // five gaps between six strings.
            fretSpacing = gridRect.height() / fretCount;
            stringSpacing = gridRect.width() / 5;
            noteLabels = new ArrayList<StyledText>();
            for (int i = 0; i < 6; i++) {
                if (frets[i] == 8) {
                    continue;
                }
                // Index 0 is string 1, drawn rightmost.
                float x = gridRect.left + (5 - i) * stringSpacing;
                float y;
                int color;
                if (frets[i] == 7 || frets[i] == 0) {
                    // Open and unplayed markers sit above the grid by 2/15 of its height.
                    y = gridRect.top - gridRect.height() / 3 * 2 / 5;
                    color = 0xff000000;
                } else {
                    // Fret n is centered in row n: with rows 50 tall, fret 2 sits 75 below the
                    // top.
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
                    // A barre with a finger shows that number right of the grid, level with the
                    // barre's row.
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
                offsetLabel.setColor(0xff000000);
                offsetLabel.layout(ctx.getPaint(), fretOffset, gridRect.left - stringSpacing * 5f / 4, gridRect.top + fretSpacing / 2);
            }
        }
    }

    /**
     * Without a frame, it builds a table key and defers to setChordByName, so a name missing from
     * the table leaves this diagram unchanged.
     */
    public void setHarmony(Harmony harmony, TabStaffLayout renderContext) {
        this.renderContext = renderContext;
        if (harmony.getFrame() != null) {
            String accidental = "";
            if (harmony.getRoot().getAlter() == 1) {
                accidental = "#";
            } else if (harmony.getRoot().getAlter() == -1) {
                accidental = "b";
            }

            // Root F, alter 1, kind value "minor" and no kind text give "F#m".
            chordName = harmony.getRoot().getStep() + accidental;
            if (harmony.getKind().getText() != null) {
                chordName += harmony.getKind().getText();
            } else {
                chordName += qualitySuffix(harmony.getKind().getValue());
            }
            if (harmony.getBass() != null) {
                chordName += "/" + harmony.getBass().getText();
            }

            int offset = harmony.getFrame().getFretOffset();
            if (offset != 0) {
                fretOffset = Integer.toString(offset);
            }
            List<FrameNote> notes = harmony.getFrame().getNotes();
            frets = new int[6];
            fingerings = new String[6];
            // Barres are read first, so their strings hold 8 before the dot pass. parseBarre's
            // returned index plus the loop increment skips the notes it read.
            for (int i = 0; i < notes.size(); i++) {
                FrameNote frameNote = notes.get(i);
                if ("start".equals(frameNote.getBarre())) {
                    i = parseBarre(frameNote.getString(), offset, ++i, notes);
                }
            }
            // Each note not under a barre sets its string's row, shifted like barre rows, and its
            // label, with fret 0 shown as "o". A later note on the same string overwrites an
            // earlier one.
            for (int i = 0; i < notes.size(); i++) {
                FrameNote frameNote = notes.get(i);
                int string = frameNote.getString() - 1;
                if (frets[string] != 8) {
                    frets[string] = frameNote.getFret() == 0 ? 0 : frameNote.getFret() + (offset == 0 ? 0 : -offset + 1);
                    fingerings[string] = frameNote.getFingering() == null ? "" : frameNote.getFingering();

                    if (frets[string] == 0) {
                        fingerings[string] = "o";
                    }
                }
            }
            // Strings no note touched get "x" and fret 0, which puts their label above the grid.
            for (int i = 0; i < 6; i++) {
                if (fingerings[i] == null) {
                    fingerings[i] = "x";
                    frets[i] = 0;
                }
            }
            // Frets of 6 and up do not add rows.
            fretCount = 3;
            for (int i = 0; i < 6; i++) {
                if (frets[i] > fretCount && frets[i] < 6) {
                    fretCount = frets[i];
                }
            }
            initialized = true;
            layout(renderContext);
        } else {
            // Root G, no alter, kind "dominant" gives "G dominant seven".
            String accidental = harmony.getRoot().getAlter() == 1 ? " sharp" : harmony.getRoot().getAlter() == -1 ? " flat" : "";
            String quality = "dominant".equals(harmony.getKind().getValue()) ? "dominant seven" : harmony.getKind().getValue();
            String chordPath = harmony.getRoot().getStep() + accidental + " " + quality;
            setChordByName(chordPath, renderContext);
        }
    }

    /**
     * An unknown name changes nothing, not even initialized.
     */
    public void setChordByName(String chordTitle, TabStaffLayout renderContext) {
        this.renderContext = renderContext;
        String toParse = lookupChordShape(chordTitle);
        if (toParse != null) {
            // Empty middle fields survive split, but the last field must not be empty, because
            // split drops trailing empty strings.
            String[] details = toParse.split("\\|");
            chordName = details[0].toString();
            // An empty offset field means an open chord: no offset label, frets as written.
            fretOffset = "".equals(details[1]) ? null : details[1];
            String barresLine = details[2];
            if (!"".equals(barresLine)) {
                String[] barreList = barresLine.split(":");
                barres = new Margins[barreList.length];
                for (int i = 0; i < barres.length; i++) {
                    String[] data = barreList[i].split("-");
                    Margins barre = new Margins();
                    // Barre fields are finger-firstString-lastString-fret: "1-1-6-1" is finger 1 across strings 1
                    // to 6 on row 1.
                    barre.setFinger(Integer.parseInt(data[0]));
                    barre.setFirstString(Integer.parseInt(data[1]));
                    barre.setLastString(Integer.parseInt(data[2]));
                    barre.setFret(Integer.parseInt(data[3]));
                    barres[i] = barre;
                }
            }
            fingerings = new String[6];
            // One character per string, string 1 first: "4ooo23" puts finger 4 on string 1.
            for (int i = 0; i < 6; i++) {
                fingerings[i] = details[3].substring(i, i + 1);
            }
            frets = new int[6];
            for (int i = 0; i < 6; i++) {
                // One digit per string: "300023" puts string 1 on row 3 and leaves strings 2 to 4
                // open.
                frets[i] = Integer.parseInt(details[4].substring(i, i + 1));
            }

            fretCount = 3;
            for (int i = 0; i < 6; i++) {
                if (frets[i] > fretCount && frets[i] < 6) {
                    fretCount = frets[i];
                }
            }

            initialized = true;
            layout(renderContext);
        }
    }

    /** Whether the chord box has a dot or a barre on this fret of this 1-based string. */
    public boolean matches(int fret, int string) {
        return !isFretEmpty(fret, string);
    }

    /**
     * Tests absolute fret i, where 0 means open, on 1-based string j. An "x" string is empty at
     * every fret. A "-" string is filled only where a barre covering j lies on fret i. Any other
     * string is filled only at its own fret.
     */
    public boolean isFretEmpty(int i, int j) {
        if ("x".equals(fingerings[j - 1])) {
            return true;
        } else if ("-".equals(fingerings[j - 1])) {// covered by a barre
            if (barres != null) {
                for (int k = barres.length - 1; k >= 0; k--) {
                    Margins barre = barres[k];
                    int fret = barre.getFret();
                    // Rows become absolute frets by adding offset - 1: with offset "3", row 1 is
                    // fret 3.
                    fret += fretOffset == null ? 0 : Integer.parseInt(fretOffset) - 1;
                    if (fret == i) {
                        if (j >= barre.getFirstString() && j <= barre.getLastString()) {
                            return false;
                        }
                    }
                }
            }
        } else {
            // With offset "5", row 2 is fret 6, and an open string matches only i = 0.
            int fret = frets[j - 1];
            // An open string (0) is not on a row, so the offset does not shift it.
            fret += fretOffset == null || fret == 0 ? 0 : Integer.parseInt(fretOffset) - 1;
            if (fret == i) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shared by all instances and null until the first lookup.
     */
    public static Map<String, String> chordShapes;

}
