/*
 * Paints one measure on an Android canvas, writing each note's sound as text. layout must run
 * first. It takes measure i of the part and the renderer's measure i, and splits that measure's
 * bounds into upper, middle, lower and bottom bands. draw then makes one pass over the notes. It
 * places each counted note at the x offset of the matching entry in the layout's getTies list.
 * Around each note it adds accidentals, dashes, duration lines, dots, beams, ties, tuplet numbers
 * and lyrics. Open beams, ties and tuplets are carried from note to note as local state, and any
 * tie still open after the pass is closed before the barline.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.garterix.vivace.musicxml.font.Glyphs;
import com.github.garterix.vivace.musicxml.util.CanvasHelper;
import com.github.garterix.vivace.musicxml.model.Lyric;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.NumberedNameParser;
import com.github.garterix.vivace.musicxml.model.Part;

public class TabMeasurePainter {
    /**
     * Reference to the measure we are drawing
     */
    private Measure voice;
    /**
     * The context for the layout
     */
    private TabStaffLayout context;
    /**
     * Bounds for the current staff
     */
    private RectF contentRect;
    /**
     * Top of the content area, below the layout offset
     */
    private float top;
    /**
     * The upper band, above the fret numbers, where dots and ties are drawn
     */
    private RectF upperRect;
    /**
     * The middle band where the fret numbers are drawn
     */
    private RectF middleRect;
    /**
     * The lower band, below the fret numbers, where the beams are drawn
     */
    private RectF lowerRect;
    /**
     * The rectangle at the bottom line of the staff where lyrics
     * are placed
     */
    private RectF bottomRect;
    /**
     * Reference to the layout of this measure
     */
    private TabMeasure staffLayout;

    /**
     * Sizes come from the bands set by layout. noteHeight is a quarter of the upper band,
     * digitHeight is a sixth of the lower band plus one, and beamHeight is a third of digitHeight.
     * An upper band 20 high and a lower band 30 high give 5, 6 and 2.
     */
    public void draw(Canvas canvas, Paint paint) {
        RectF bounds = new RectF(staffLayout.getBounds());
        bounds.top = top;
        float noteHeight = upperRect.height() / 4;
        float digitHeight = (lowerRect.height() / 6) + 1;
        float beamHeight = digitHeight / 3;
        // These hold the start x of an open beam at levels 1, 2 and 3. Each is set by a begin
        // entry and cleared when the matching end draws its line.
        Float dynamicStartX = null;
        Float accentStartX = null;
        Float staccatoStartX = null;
        //Paint line
        float y1 = lowerRect.top - noteHeight / 2;
        // With y1 above, these are the three heights for beam and duration lines, digitHeight/3
        // apart, starting half a noteHeight above the lower band. For lowerRect.top 100,
        // noteHeight 5 and digitHeight 6, they are 97.5, 99.5 and 101.5.
        float y2 = y1 + (digitHeight / 3);
        float y3 = y2 + (digitHeight / 3);

        // Half of this padding is how far beam hooks reach past the note's offset.
        float notePadding = context.getNoteX();

        paint.setTypeface(null);
        paint.setTextSize(context.getNoteHeight() * 1.2f);
        paint.setAntiAlias(true);

        // The width of one digit, used to centre note text on its x offset and to size duration
        // and beam lines.
        float digitWidth = paint.measureText("7");
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // This baseline shift centres text on a y coordinate. FontMetricsInt and integer division
        // apply, so top -20 and bottom 5 give -(-15)/2 = 7.
        float offset = -(fm.bottom + fm.top) / 2;
        if(voice!=null) {
            // Counts regular notes that are not chord members, starting at -1, so the first one
            // uses entry 0 of the layout's getTies list.
            int noteIndex = -1;
            paint.setAntiAlias(true);

            // Tie state: beamX is the start x of an open tie, beamStartNote its index in the note
            // list and beamEnd its counted index. beamSize is the largest beat unit seen, which
            // sets the slur height.
            Float beamX = null;
            int beamStart = 0;
            int beamStartNote = 0;
            int beamEnd = -1;
            int beamSize = 0;

            // Tuplet state: the start x of an open bracket, its actual-notes count, and how many
            // notes it has collected, with the opening note counted as 1.
            Float tupletX = null;
            int tupletNumber = 0;
            int tupletCount = 1;
            for (int i = 0; i < voice.getNotes().size(); i++) {
                Note note = voice.getNotes().get(i);
                // Grace notes are written at two-thirds size, centred just left of the next
                // counted note, and do not advance noteIndex. With that note's x 200, getNoteX 20
                // and a text width of 10, grX is 200 - 20 - 5 = 175.
                if(note.getGrace()!=null){
                    String sound = note.getSound();
                    paint.setTextSize((context.getNoteHeight() * 1.2f) * 2/3);
                    float grWidth = paint.measureText(sound);
                    float grX = 0.0f;
                    if(noteIndex+1<staffLayout.getTies().size()) {
                        grX =  staffLayout.getTies().get(noteIndex + 1).getXOffset() - context.getNoteX() - grWidth/2;
                    }else{
                        // With no counted note after it, the grace note uses the last counted
                        // position. noteIndex is clamped to the last tie entry and keeps that
                        // value for later notes.
                        if(noteIndex >  staffLayout.getTies().size()-1) {
                            noteIndex = staffLayout.getTies().size() - 1;
                        }
                        grX =  staffLayout.getTies().get(noteIndex).getXOffset() - context.getNoteX() - grWidth/2;
                    }
                    float grY = middleRect.top+offset;
                    //Paint the grace note
                    paint.setFakeBoldText(true);
                    canvas.drawText(sound, grX, grY, paint);
                    paint.setFakeBoldText(false);

                    //Draw the duration lines under the grace note
                    float noteX1 = grX - (context.getBeatX()/2);
                    float noteX2 = grX + grWidth + (context.getBeatX()/2);
                    float noteY = grY + digitHeight/2;
                    if ("eighth".equals(note.getNoteType())){
                        canvas.drawLine(noteX1,noteY, noteX2, noteY, paint);
                        // The slur to the next position is drawn only when a counted note follows
                        // the grace note.
                        if (noteIndex + 1 < staffLayout.getTies().size())
                            CanvasHelper.drawSlur(context, staffLayout.getTies().get(noteIndex + 1).getXOffset() - context.getNoteX(), noteY, staffLayout.getTies().get(noteIndex + 1).getXOffset() - context.getNoteX()/2, noteY, true,canvas, paint);
                    }else if ("16th".equals(note.getNoteType())) {
                        canvas.drawLine(noteX1,noteY+digitHeight/2, noteX2, noteY+digitHeight/2, paint);
                        canvas.drawLine(noteX1,noteY, noteX2, noteY, paint);
                    }else if ("32nd".equals(note.getNoteType())) {
                        canvas.drawLine(noteX1, noteY, noteX2, noteY, paint);
                        canvas.drawLine(noteX1, noteY + digitHeight/2, noteX2, noteY + digitHeight/2, paint);
                        canvas.drawLine(noteX1, noteY + digitHeight, noteX2, noteY + digitHeight, paint);
                    }
                    //Pass the grace note's lyrics on to the next regular note
                    if (note.getLyrics() != null) {
                        // The first later note that is not a grace note takes the lyrics only if
                        // it has none of its own, and the search stops there either way. Because
                        // this changes the model, those lyrics are drawn when the loop reaches
                        // that note.
                        for (int j = i + 1; j<voice.getNotes().size(); j++) {
                            Note targetNote = voice.getNotes().get(j);
                            if(targetNote.getGrace()!=null){
                                continue;
                            }
                            if (targetNote.getLyrics() == null) {
                                targetNote.setLyrics(note.getLyrics());
                            }
                            break;
                        }
                    }
                }else {
                    //Count the notes and fret positions
                    if (!note.isChord()) {
                        noteIndex++;
                    }
                    // Chord members do not advance noteIndex, so they share the x position of the
                    // note before them.
                    ChordFingering chordFingering = staffLayout.getTies().get(noteIndex);

                    float noteX = chordFingering.getXOffset();
                    float noteY;
                    //Set when a duration line was drawn under the note
                    boolean beam = false;
                    // Text, dashes, duration lines and the augmentation dot come only from a note
                    // that is not a chord member.
                    if (!note.isChord()) {
                        noteY = middleRect.centerY() + offset;
                        //We draw the note sound which is the fret where the note is played
                        if (note.getSound() != null) {
                            String sound = note.getSound();
                            paint.setColor(Color.BLACK);
                            paint.setTypeface(null);
                            paint.setTextSize(context.getNoteHeight() * 1.2f);
                            paint.setAntiAlias(true);
                            // Text starts half a digit left of the x offset, so a single digit is
                            // centred and longer text runs to the right.
                            float noteOff = noteX - digitWidth / 2;
                            paint.setFakeBoldText(true);
                            canvas.drawText(sound, noteOff, noteY, paint);
                            paint.setFakeBoldText(false);

                            //Draw accidental
                            if (note.getAccidental() != null) {
                                String accidental = null;
                                // An unlisted accidental value draws nothing, though the typeface
                                // and size still change. A glyph is placed its own width left of
                                // the number and one note height higher.
                                switch (note.getAccidental()) {
                                    case "sharp":
                                        accidental = Glyphs.SHARP;
                                        break;
                                    case "flat":
                                        accidental = Glyphs.FLAT;
                                        break;
                                    case "natural":
                                        accidental = Glyphs.NATURAL;
                                        break;
                                }
                                paint.setTypeface(context.getTypeface());
                                paint.setTextSize(context.getLineWidth() * 15f / 32f);
                                if (accidental != null) {
                                    noteOff -= paint.measureText(accidental);
                                    canvas.drawText(accidental, noteOff, noteY - context.getNoteHeight(), paint);
                                }
                                paint.setTextSize(context.getLineWidth());
                            }
                        }
                        //Without beams, long notes get dashes up to the next note and short notes get duration lines
                        if (note.getBeams() == null || note.getBeams().size() == 0) {
                            // Dashes and duration lines are bounded by the next counted note's x.
                            // For the last note, the bound is the measure's right edge less the
                            // end padding.
                            float maxWidth = 0.0f;
                            if ((noteIndex+1) >= staffLayout.getTies().size())
                                maxWidth = staffLayout.getBounds().right - context.getEndPadding();
                            else
                                maxWidth = staffLayout.getTies().get(noteIndex + 1).getXOffset();
                            // Duration is compared with divisions. Longer notes get mul - 1 dashes
                            // spaced evenly toward maxWidth. Divisions 4, duration 16, noteX 100
                            // and maxWidth 300 give mul 4 and dashes at 150, 200 and 250. Duration
                            // 6 gives mul 1 and no dash.
                            int effectiveDuration = note.getDuration();
                            if(effectiveDuration > voice.getAttributes().getDivisions()){
                                int mul = effectiveDuration / voice.getAttributes().getDivisions();
                                if(mul>1){
                                    float offset2 = (maxWidth-noteX)/mul;
                                    float noteOff = paint.measureText("-");
                                    float noteXF = noteX;
                                    for(int p=1; p<mul; p++){
                                            noteXF += offset2;
                                            canvas.drawText("-", noteXF - noteOff/2, noteY, paint);
                                    }
                                }
                            }else if(effectiveDuration < voice.getAttributes().getDivisions()){
                                // Shorter notes get a line at y1, y2 or y3 when mul is divisible
                                // by 2, 4 or 8. Divisions 4 and duration 2 give mul 2 and line y1;
                                // duration 1 gives mul 4 and lines y1 and y2. A dotted note uses
                                // two thirds of its duration, so dotted duration 3 gives 4 / 2 =
                                // 2.
                                int mul = voice.getAttributes().getDivisions() / effectiveDuration;
                                if(note.getDot()!=null)
                                    mul = voice.getAttributes().getDivisions() / ((effectiveDuration*2)/3);
                                if(mul % 2 == 0) {
                                    float startX = noteX - digitWidth / 2;
                                    float endX = noteX + digitWidth / 2;
                                    canvas.drawLine(startX, y1, endX, y1, paint);
                                    beam = true;
                                }
                                if(mul % 4 == 0) {
                                    float startX = noteX - digitWidth / 2;
                                    float endX = noteX + digitWidth / 2;
                                    canvas.drawLine(startX, y2, endX, y2, paint);
                                    beam = true;
                                }
                                if(mul % 8 == 0) {
                                    float startX = noteX - digitWidth / 2;
                                    float endX = noteX + digitWidth / 2;
                                    canvas.drawLine(startX, y3, endX, y3, paint);
                                    beam = true;
                                }
                            }
                        }
                        //Augmentation dot
                        if(note.getDot()!=null){
                            // The dot is drawn only when the integer quotient duration / divisions
                            // is at most 1. It sits one digit width right of the offset with
                            // radius scale / 10.
                            if(note.getDuration()/voice.getAttributes().getDivisions()<=1)
                                canvas.drawCircle(noteX + digitWidth, middleRect.centerY(), context.getScale()/10, paint);
                        }
                    }
                    //Dots above or below the number, one per beat unit
                    if(!note.isChord() && note.getSound()!=null && note.getBeatUnit()!=0) {
                        // Dots above climb noteHeight/2 apart, starting half a noteHeight below
                        // the upper band's bottom. For beat unit 2 they sit at bottom +
                        // noteHeight/2 and at bottom.
                        if(note.getBeatUnit()>0) {
                            //Dots above
                            for (int j = 0; j < note.getBeatUnit(); j++) {
                                noteY = upperRect.bottom - (noteHeight / 2) * j + noteHeight / 2;
                                paint.setColor(Color.BLACK);
                                canvas.drawCircle(noteX, noteY, context.getScale()/10, paint);
                            }
                        }else {
                            //Dots below
                            noteY = lowerRect.top;
                            // Dots below start one beamHeight under the lower band's top when the
                            // note has fewer than four beams or drew a duration line; otherwise
                            // they start 1.5 beamHeight above it. Each further dot is noteHeight/2
                            // lower, so beat unit -2 puts dots at noteY and noteY + noteHeight/2.
                            if((note.getBeams()!=null && note.getBeams().size()<4) || beam){
                                noteY+= beamHeight;
                            }else{
                                noteY-= beamHeight*1.5f;
                            }
                            for (int j = 0; j > note.getBeatUnit(); j--) {
                                paint.setColor(Color.BLACK);
                                canvas.drawCircle(noteX, noteY-(noteHeight / 2) * j, context.getScale()/10, paint);
                            }
                        }
                    }
                    // Each beam entry names an action and a level; levels 1, 2 and 3 use y1, y2
                    // and y3, and other levels draw nothing. A begin stores this note's left digit
                    // edge in dynamicStartX, accentStartX or staccatoStartX. The matching end
                    // draws from that start to this note's right edge, and an end with no stored
                    // start draws nothing.
                    if (note.getBeams() != null && note.getBeams().size() > 0) {
                        boolean start = false;
                        boolean end = false;
                        for (NumberedNameParser beamEntry : note.getBeams()) {
                            String name = beamEntry.getName();
                            int number = beamEntry.getNumber();
                            switch (name) {
                                case "begin":
                                    if(number==1){
                                        dynamicStartX = chordFingering.getXOffset() - digitWidth/2;
                                    }else if(number==2) {
                                        accentStartX = chordFingering.getXOffset() - digitWidth / 2;
                                    }else if(number==3){
                                        staccatoStartX = chordFingering.getXOffset() - digitWidth / 2;
                                    }
                                    start = true;
                                    break;
                                case "end":
                                    if(number==1 && dynamicStartX!=null){
                                        canvas.drawLine(dynamicStartX, y1, chordFingering.getXOffset() + digitWidth/2, y1, paint);
                                        dynamicStartX = null;
                                    }else if(number==2 && accentStartX!=null) {
                                        canvas.drawLine(accentStartX, y2, chordFingering.getXOffset() + digitWidth/2, y2, paint);
                                        accentStartX = null;
                                    }else if(number==3 && staccatoStartX!=null){
                                        canvas.drawLine(staccatoStartX, y3, chordFingering.getXOffset() + digitWidth/2, y3, paint);
                                        staccatoStartX = null;
                                    }
                                    end = true;
                                    break;
                                // Hooks are short stubs. A backward hook runs from half a
                                // notePadding left of the offset to the right digit edge; a
                                // forward hook runs from the left digit edge to half a notePadding
                                // right.
                                case "backward hook":
                                    if(number==1){
                                        canvas.drawLine(chordFingering.getXOffset() - notePadding/2, y1, chordFingering.getXOffset() + digitWidth/2, y1, paint);
                                    }else if(number==2) {
                                        canvas.drawLine(chordFingering.getXOffset() - notePadding / 2, y2, chordFingering.getXOffset() + digitWidth / 2, y2, paint);
                                    }else if(number==3){
                                        canvas.drawLine(chordFingering.getXOffset() - notePadding / 2, y3, chordFingering.getXOffset() + digitWidth / 2, y3, paint);
                                    }
                                    end = false;
                                    break;
                                case "forward hook":
                                    if(number==1){
                                        canvas.drawLine(chordFingering.getXOffset() - digitWidth/2, y1, chordFingering.getXOffset() + notePadding / 2, y1, paint);
                                    }else if(number==2) {
                                        canvas.drawLine(chordFingering.getXOffset() - digitWidth / 2, y2, chordFingering.getXOffset() + notePadding / 2, y2, paint);
                                    }else if(number==3){
                                        canvas.drawLine(chordFingering.getXOffset() - digitWidth / 2, y3, chordFingering.getXOffset() + notePadding / 2, y3, paint);
                                    }
                                    start = false;
                                    break;
                            }
                            if (start) {
                                for (int j = i; j < voice.getNotes().size(); j++) {
                                    Note targetNote = voice.getNotes().get(j);
                                    if (!targetNote.isChord()) {
                                        //nothing is drawn here yet
                                    }
                                }
                            } else if (end) {
                                for (int j = i; j > -1; j--) {
                                    Note targetNote = voice.getNotes().get(j);
                                    if (!targetNote.isChord()) {
                                        //nothing is drawn here yet
                                    }
                                }
                            }
                        }
                    }
                    // A tie stop is handled before a tie start, so a note that ends one tie and
                    // begins another closes the old slur first. Slur height is upperRect.bottom -
                    // (beamSize - 1.8) * beamHeight. With beamHeight 2, beamSize 0 puts it 3.6
                    // below the upper band's bottom and beamSize 2 puts it 0.4 above.
                    if (note.isTieStop()) {
                        if (beamX != null) {
                            if(beamSize<note.getBeatUnit())
                                beamSize = note.getBeatUnit();
                            float beamY =  upperRect.bottom - (beamSize -1.8f)*beamHeight;
                            CanvasHelper.drawSlur(context, beamX, beamY, chordFingering.getXOffset(), beamY, false, canvas, paint);
                            beamX = null;
                            beamSize = 0;
                        } else {
                            //Tie coming from the previous measure
                            if(beamSize<note.getBeatUnit())
                                beamSize = note.getBeatUnit();
                            float beamY =  upperRect.bottom - (beamSize -1.8f)*beamHeight;
                            float endX = chordFingering.getXOffset();
                            // The incoming slur starts left of the measure bounds by twice the
                            // left margin.
                            float startX = staffLayout.getBounds().left - context.getLeftMargin()*2;
                            CanvasHelper.drawSlur(context, startX, beamY, endX, beamY, false, canvas, paint);
                        }
                    }
                    if (note.isTieStart()) {
                        // Opening a tie records its x, note index and counted index. beamEnd is
                        // advanced from here if the tie is still open after the pass.
                        beamX = chordFingering.getXOffset();
                        beamStartNote = i;
                        if (beamSize < note.getBeatUnit()) {
                            beamSize = note.getBeatUnit();
                            beamStart = noteIndex;
                            beamEnd = noteIndex;
                        } else {
                            beamStart = noteIndex;
                            beamEnd = noteIndex;
                        }
                    }
                    // The first note with a time modification opens a bracket half a beat width
                    // inside its left digit edge. Each later one raises tupletCount. When the
                    // count reaches the actual-notes count, such as the third note of a triplet,
                    // the bracket is drawn as a slur with the number centred above it, and the
                    // state resets.
                    if(note.getTimeModification()!=null){
                        if(tupletX==null){
                            tupletX = chordFingering.getXOffset() -  digitWidth/2 + context.getBeatX()/2;
                            tupletNumber = note.getTimeModification().getActualNotes();
                        }else{
                            paint.setTypeface(null);
                            tupletCount++;
                            if(tupletCount==tupletNumber){
                                float rightSide = chordFingering.getXOffset() + digitWidth/2 - context.getBeatX()/2;
                                float lineY = upperRect.bottom - (note.getBeatUnit() -1.8f)*beamHeight;
                                float rest = CanvasHelper.drawSlur(context, tupletX, lineY, rightSide, lineY, false, canvas, paint);
                                // The number is raised by the value drawSlur returns, then
                                // vertically centred on that line using its own font metrics.
                                lineY = lineY-rest;
                                float avg = (tupletX+rightSide)/2;
                                paint.setColor(Color.BLACK);
                                paint.setTextSize(context.getNoteHeight() * 3/4);
                                Paint.FontMetricsInt fm2 = paint.getFontMetricsInt();
                                float offset2 = -(fm2.bottom + fm2.top) / 2;
                                String tupletString = Integer.toString(tupletNumber);
                                canvas.drawText(tupletString, avg-(paint.measureText(tupletString))/2, lineY+offset2, paint);
                                tupletCount=1;
                                tupletX=null;
                             }
                        }
                    }
                    paint.setColor(Color.BLACK);
                    //Lyrics are written in the bottom band
                    if (note.getLyrics() != null) {
                        noteX -= digitWidth / 2;
                        noteY = bottomRect.top + offset;
                        // Lyrics start at the left digit edge, and each further lyric is placed
                        // noteHeight + beamHeight below the one before it.
                        for (Lyric lyric : note.getLyrics()) {
                            paint.setTypeface(null);
                            paint.setTextSize(context.getNoteHeight());
                            canvas.drawText(lyric.getText(), noteX, noteY, paint);
                            noteY = context.getNoteHeight() + beamHeight + noteY;
                        }
                    }
                }
            }
            // A tie still open after the pass ends at the counted note just before the first later
            // rest, or at the measure's right edge if no rest follows. For a tie at counted index
            // 2 with a rest at index 4, beamEnd steps to 3, then 4, and the slur ends at entry 3.
            // beamEnd is clamped to the last entry.
            if (beamX != null) {
                boolean closuerFound = false;
                //An open tie runs to the next rest or to the end of the measure
                for(int i=beamStartNote+1; i< voice.getNotes().size(); i++){
                    Note note = voice.getNotes().get(i);
                    if(!note.isChord()){
                        beamEnd++;
                        if(beamEnd==staffLayout.getTies().size()){
                            beamEnd = staffLayout.getTies().size()-1;
                        }
                        if(note.getRest()!=null){
                            float ep = staffLayout.getTies().get(beamEnd-1).getXOffset();
                            float beamY =  upperRect.bottom - (beamSize -1.8f)*beamHeight;
                            CanvasHelper.drawSlur(context, beamX, beamY, ep, beamY, false, canvas, paint);
                            closuerFound = true;
                            break;
                        }
                    }
                }
                if(!closuerFound){
                    float ep = staffLayout.getBounds().right;
                    float beamY =  upperRect.bottom - (beamSize -1.8f)*beamHeight;
                    CanvasHelper.drawSlur(context, beamX, beamY, ep, beamY, false, canvas, paint);

                }
            }
            //Barline at the end of the measure
            float left = middleRect.right - context.getBeatX()/2;
            // The barline is a line beatX wide, centred half its width inside the middle band's
            // right edge, and spans only the middle band.
            paint.setStrokeWidth(context.getBeatX());
            canvas.drawLine(left, middleRect.top, left, middleRect.bottom, paint);
        }
    }

    /**
     * Must run before draw. Measure i of the part is paired with measure i of the renderer, whose
     * bounds set every band. The top is pushed down by getDynamicX, and the content takes 3.8/5 of
     * the height left. It is cut into sevenths: 2 for the upper band, 2 for the middle and 3 for
     * the lower. The bottom band starts 1.8 sevenths above the content's bottom, overlapping the
     * lower band, and runs to the bounds' bottom.
     */
    public void layout(Part staff, TabStaffLayout context, int i) {
        this.voice = staff.getMeasures().get(i);
        this.staffLayout = context.getRenderer().getMeasures().get(i);
        this.context = context;
        this.top = staffLayout.getBounds().top + context.getDynamicX();

        RectF bounds = new RectF(staffLayout.getBounds());
        bounds.top = top;

        // With bounds from 0 to 110 and getDynamicX 10, top is 10 and the content is 76 high, so a
        // seventh is about 10.86. The upper band runs from 10 to 31.7, the middle to 53.4 and the
        // lower to 86; the bottom band runs from 66.5 to 110.
        float proportionateHeight = bounds.height() * 3.8f /5.0f;
        this.contentRect = new RectF(staffLayout.getBounds().left, top,
                staffLayout.getBounds().right, top + proportionateHeight);

        float tabLineDist = proportionateHeight/7;
        float panelHeight = tabLineDist*2.0f;
        this.upperRect = new RectF(contentRect);
        this.upperRect.bottom = contentRect.top + panelHeight;

        this.middleRect = new RectF(contentRect);
        this.middleRect.top = upperRect.bottom;
        panelHeight = tabLineDist*4.0f;
        this.middleRect.bottom = contentRect.top + panelHeight;

        this.lowerRect = new RectF(contentRect);
        this.lowerRect.top = middleRect.bottom;

        this.bottomRect = new RectF(staffLayout.getBounds().left,
                contentRect.bottom - tabLineDist*1.8f,
                staffLayout.getBounds().right, staffLayout.getBounds().bottom);

    }
}
