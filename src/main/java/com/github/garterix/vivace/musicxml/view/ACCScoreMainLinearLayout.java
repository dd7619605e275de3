/*
 * Renders a parsed score inside a scroll view, either as tablature that drives playback or as a
 * five-line treble staff, and turns taps into playback positions. setScore and setScorePartwise
 * run a fixed setup chain: paint and scroll view, tone generator, tempo, time signature, parts,
 * measure count and divisions. Only after that chain is ready set, which lets dispatchDraw paint.
 * Each draw pass shifts the canvas past the header and lays measures out in lines of
 * measureColumnNumber columns, 300 px per line. Playback advances through redraws: when a draw
 * pass reaches the note under the cursor it sounds that note and starts a timer thread. After the
 * note's duration, the timer moves the cursor on the UI thread and invalidates, so the next draw
 * sounds the next note. The cursor, the playing flag and the timer flags are shared between the UI
 * thread and these worker threads.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.renvoza.guitartuner.audio.Command;
import com.renvoza.guitartuner.audio.StringPlayer;
import com.renvoza.guitartuner.audio.StringSynth;
import com.github.garterix.vivace.musicxml.canvas.ResultHelper;
import com.github.garterix.vivace.musicxml.font.Glyphs;
import com.github.garterix.vivace.musicxml.model.Key;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.NoteTechnique;
import com.github.garterix.vivace.musicxml.model.NumberedNameParser;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.Tempo;
import com.github.garterix.vivace.musicxml.model.TimeSignature;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Score view that draws a parsed MusicXML score as tablature or as a standard staff,
 * and can play the tablature back.
 */
public class ACCScoreMainLinearLayout extends LinearLayout implements GestureDetector.OnDoubleTapListener
                ,GestureDetector.OnGestureListener
                ,SettingLinearLayout.SettingListener
                ,MusicFrameListenerHolder
{
    /**
     * When set, the cursor note in tab mode gets a translucent blue rounded box, but only on API
     * 21 or later and only when the note has a glyph. Being static, the flag applies to every
     * instance.
     */
    public static boolean useRoundedHighlight;
    private ScoreScrollView scrollView;
    /**
     * Fraction of the score from 0 to 1, written by setProgress and by the highlight step of
     * drawTabMeasure.
     */
    private float progress;
    /**
     * Playback cursor. currentMeasure indexes the tab part's measures, and currentNote indexes
     * that measure's notes list with chord members included. The methods that move the cursor pick
     * notes that are not chord members.
     */
    private int currentMeasure;
    private int currentNote;
    /**
     * Set by play and cleared by pause, stop and the end of playback. The draw pass and both
     * worker threads read it to decide whether to sound notes and keep going.
     */
    private boolean playing;
    private Context context;
    private Paint paint;
    /**
     * Canvas of the draw pass in progress, stored by attachCanvas so the drawing helpers need no
     * parameter. It only holds a usable canvas during dispatchDraw.
     */
    private Canvas canvas;
    private float viewWidth;
    /**
     * Measures per line. Every column position and line index below is taken by remainder or
     * division by it, so it must be at least 1.
     */
    private int measureColumnNumber;
    private Typeface typeface;
    private Part guitarPart;
    private TimeSignature timeSignature;
    private StringPlayer toneGenerator;
    private int measureCount;
    private int initialWidth;
    /**
     * Y of each tab string, index 0 for string 1: 7, 32, 57, 82, 107 and 132, 25 px apart.
     */
    private float[] stringPositions;
    /**
     * Half glyph heights keyed by text, filled by textHalfHeight.
     */
    private Map<String, Integer> textHeightCache;
    private int divisions;
    //indicate show the head info
    private boolean needMusicHead;
    //the music score type
    private int musicType;
    private ProgressListener progressListener;
    /**
     * The note and metronome delays divide by currentTempo. baseTempo is the score's own tempo,
     * and setTempoMultiply scales currentTempo from it.
     */
    private int currentTempo;
    private int baseTempo;
    /**
     * True while a note timer is pending. startMeasureTimer does nothing while it is set, so the
     * many redraws during one note start only one timer.
     */
    private boolean measureTimerRunning;
    private boolean metronomeEnabled;
    private Thread metronomeThread;
    private Thread measureThread;
    private ScoreRoot scorePartwise;
    /**
     * Measure number of the latest metronome request. A running metronome thread stops once this
     * no longer matches the value it started with.
     */
    private int playId = 0;
    private boolean metronomeRunning;
    /**
     * Left x where the first measure column begins: 120 in tab mode, 220 otherwise. The tap
     * mapping and the rectangle math use the same value.
     */
    private Integer measureStartX;
    /**
     * Width of the quarter note head, measured once by getPitchWidth.
     */
    private Integer pitchWidth;
    private boolean loopEnabled;
    /**
     * Selection made by a double tap: the measure, and the note's place among that measure's notes
     * that are not chord members.
     */
    private int selectedNote;
    private int selectedMeasure;
    private GestureDetector gestureDetector;
    private boolean doubleTapped;
    /**
     * Notes sound only while this is 0, and initialize sets it to 0.
     */
    private int staffIndex;
    private LoopChangeListener loopChangeListener;
    private float allHeight;
    /**
     * Set at the end of setup. dispatchDraw draws nothing before then, so no draw sees half-built
     * state.
     */
    private boolean ready;
    /**
     * Width of one measure column, recomputed from the view width at the start of every draw.
     */
    private float perMeasureWidth;
    private ResultHelper soundPlayer;
    private Part tabPart;
    /**
     * Visible height used by the scroll checks. Being static, it is shared by all instances.
     */
    public static float viewHeight;
    private MusicFrameListenerHolder.MusicFrameListener playbackListener;

    public ACCScoreMainLinearLayout(Context context,AttributeSet set)
    {
        super(context, set);
    }



    /**
     * Puts the music font at size 120 on the shared paint; it draws nothing.
     */
    private void setupLargePaint()
    {
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(120);
    }

    private void drawTitle()
    {
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(125);
        // The clef glyph sits at x 30 with its baseline at y 75, relative to the current line's
        // origin.
        canvas.drawText(Glyphs.clef, 30, 75, paint);
    }

    private void drawSpacer()
    {

    }

    private void drawColumnDividers()
    {
        if (measureColumnNumber >= 2)
        {
            // realX is truncated to an int after each step. For example, width 1000, start 120 and
            // two columns give (1000 - 120 - 10) / 2 = 435, and one divider at x 555.
            int realX = measureStartX;
            int firstMeasureDividerPadding = 10;
            float tempWidth = viewWidth - realX - firstMeasureDividerPadding;
            float realWidth = tempWidth / measureColumnNumber;
            for (int i = 1; i < measureColumnNumber; i++)
            {
                realX = (int) (realX + realWidth);
                // Each divider runs 100 px down from the line's top, covering the staff lines at y
                // 0 to 100.
                canvas.drawLine(realX, 0, realX, 0 +  100, paint);
            }
        }
    }

    /**
     * Moves the cursor to the first later note that is not a chord member, crossing into later
     * measures as needed. When no such note exists the cursor stays where it was, and that is how
     * the note timer detects the end of the score. Grace notes are not skipped here. Only tab mode
     * moves the cursor.
     */
    private void advanceCursor()
    {
        // Move to the next note that is not part of a chord
        if(musicType==1){
        boolean passedCurrent = false;
        for (int i = currentMeasure; i < tabPart.getMeasures().size(); ++i)
        {
            for (int j = 0; j < tabPart.getMeasures().get(i).getNotes().size(); ++j)
            {
                if (!tabPart.getMeasures().get(i).getNotes().get(j).isChord() && passedCurrent)
                {
                    currentMeasure = i;
                    currentNote = j;
                    return;
                }

                // This check runs after the test above, so the current note itself is never
                // chosen, and a chord member after it fails the isChord test.
                if (currentMeasure == i && currentNote == j)
                {
                    passedCurrent = true;
                }
            }
        }}
    }

    /**
     * Draws the staff mode line by line. Each line gets staff lines, clef, key signature and
     * column dividers, then up to measureColumnNumber measures, and then the canvas moves down 300
     * px. For example, 7 measures in 3 columns give lines of 3, 3 and 1 measures.
     */
    private void drawGuitarScore()
    {
        if (guitarPart != null)
        {
            for (int i = 0; i < measureCount; i += measureColumnNumber)
            {
                int maxNumPerColumn = measureColumnNumber;
                if (i + measureColumnNumber > measureCount)
                {
                    maxNumPerColumn = measureCount - i;
                }
                drawStaffLines();
                drawTitle();
                drawKeySignature();
                if (i == 0)
                {
                    setupHeaderPaint();
                }
                drawColumnDividers();
                for (int j = 0; j < maxNumPerColumn; j++)
                {
                    int curMeasure = i + j;
                    Measure cur = guitarPart.getMeasures().get(curMeasure);
                    // Stores the measure's index so that drawStandardMeasure can find its column
                    // from index % measureColumnNumber.
                    cur.setNumber(curMeasure);
                    drawStandardMeasure(cur);
                    // Leaves the shared paint light gray; the next measure's draw sets black again
                    // before drawing.
                    setupFretPaint(i, j);
                }
                canvas.translate(0, 300);
            }
        }
    }

    /**
     * Draws the key of the first measure, which must have attributes. Nothing is drawn when the
     * key or its mode is missing, or when fifths is outside -7 to 7.
     */
    private void drawKeySignature()
    {
        paint.setTypeface(typeface);
        paint.setTextSize(100);
        Key key = guitarPart.getMeasures().get(0).getAttributes().getKey();
        if (key != null && key.getMode() != null)
        {
            // Cases fall through toward ±1, so fifths of -n draws n flats and n draws n sharps.
            // Each sign sits 14 px right of the one before, starting from x 90. For example,
            // fifths -3 draws flats at x 118, 104 and 90.
            switch (key.getFifths())
            {
                case -7:
                    canvas.drawText(Glyphs.flat, 90 + 14 * 6, 37 + 50, paint);
                case -6:
                    canvas.drawText(Glyphs.flat, 90 + 14 * 5, 37, paint);
                case -5:
                    canvas.drawText(Glyphs.flat, 90 + 14 * 4, 75, paint);
                case -4:
                    canvas.drawText(Glyphs.flat, 90 + 14 * 3, 25, paint);
                case -3:
                    canvas.drawText(Glyphs.flat, 90 + 14 * 2, 62, paint);
                case -2:
                    canvas.drawText(Glyphs.flat, 90 + 14, 12, paint);
                case -1:
                    canvas.drawText(Glyphs.flat, 90, 0 + 50, paint);
                    break;
                case 0:
                    break;
                case 7:
                    canvas.drawText(Glyphs.sharp, 90 + 14 * 6, -25 + 75, paint);
                case 6:
                    canvas.drawText(Glyphs.sharp, 90 + 14 * 5, 62 - 50, paint);
                case 5:
                    canvas.drawText(Glyphs.sharp, 90 + 14 * 4, 62, paint);
                case 4:
                    canvas.drawText(Glyphs.sharp, 90 + 14 * 3, -25 + 50, paint);
                case 3:
                    canvas.drawText(Glyphs.sharp, 90 + 14 * 2, 0 - 25 / 2, paint);
                case 2:
                    canvas.drawText(Glyphs.sharp, 90 + 14, 37 + 50 - 50, paint);
                case 1:
                    canvas.drawText(Glyphs.sharp, 90, 0 + 50 - 50, paint);
                    break;
            }
        }
    }

    /**
     * Puts the music font at size 100 on the shared paint.
     */
    private void setupHeaderPaint()
    {
        int startX = 0;
        if (musicType == 1)
        {
            startX += 40;
        }
        else
        {
            startX += 40 + 100 + 40;
        }
        startX += 10;
        startX += 20;
        paint.setTypeface(typeface);
        paint.setTextSize(100);
    }

    private void drawLoopOverlay()
    {
    }

    /**
     * Runs when playback reaches the last note with looping off, and tells the listener.
     */
    private void stopPlayback()
    {
        playing = false;
        if (progressListener != null)
        {
            progressListener.onPlayStop();
        }
    }


    private void refresh()
    {
        postInvalidate();
    }

    private void onCursorMoved()
    {
    }

    /**
     * Returns half the height of the first character's bounds, cached by text. The value is
     * measured with the paint's typeface and size at the first call and reused afterwards,
     * whatever the paint then holds. A glyph 41 px tall gives 20.
     */
    private Integer textHalfHeight(String text)
    {
        Integer cacheValue = textHeightCache.get(text);
        if (cacheValue == null)
        {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, 1, bounds);
            int measuredHeight = bounds.bottom - bounds.top;
            cacheValue = measuredHeight / 2;
            textHeightCache.put(text, cacheValue);
        }
        return cacheValue;
    }

    /**
     * Children are not positioned; the score is painted directly in dispatchDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    }

    /**
     * With the header on, the canvas moves 80 + 80 + 60 = 220 px before the first line. That is
     * the top padding the tap and scroll math use.
     */
    private void drawScore(Canvas c)
    {
        attachCanvas(c);
        drawHeadIfNeeded();
        drawByMode();
    }

    /**
     * Walks one tab measure: places each note along x, works out its fret text and y, and handles
     * the note under the cursor. For that note it draws the optional highlight and keeps it in
     * view. While playing, it also starts the note timer and metronome, sounds the note or chord,
     * and reports progress. The paint ends black for other notes and red for the cursor note and
     * its chord members.
     */
    private void drawTabMeasure(Measure mea)
    {
        int index = mea.getNumber();
        int posIndex = index % measureColumnNumber;
        // Measures start 20 px inside their column, and index % measureColumnNumber gives the
        // column.
        float baseX = measureStartX + posIndex * perMeasureWidth + 20;
        paint.setTypeface(null);
        paint.setTextSize(20);
        int totalDuration = sumDuration(mea);
        int offsetX = 0;
        // Set once the current note is highlighted, so its chord notes are highlighted too.
        boolean highlighted = false;
        for (int j = 0; j < mea.getNotes().size(); j++)
        {
            Note note = mea.getNotes().get(j);
            if(note.getGrace()!=null){
                continue;
            }
            if (!note.isChord())
            {
                if (j != 0)
                {
                    // A note that is not a chord member moves right by the previous note's share
                    // of the measure's total duration, spread over the width less 40 px of
                    // padding. For example, width 240 and durations 1, 1 and 2 give steps of 200 *
                    // 1 / 4 = 50.
                    float bias = (perMeasureWidth - 40) * offsetX / totalDuration;
                    baseX += bias;
                }
                // Chord members keep the x of the note they belong to, because baseX and offsetX
                // change only in this branch.
                offsetX = note.getDuration();
            }
            int fret = 0;
            int string = 0;
            if (note.getNotations() != null)
            {
                NoteTechnique technical = note.getNotations().getTechnical();
                // Fret and string come from the technical notation. The string must be 1 to 6,
                // because it indexes stringPositions.
                fret = technical.getFret();
                string = technical.getString();
            }

            if (note.getNotations() != null)
            {


            }
            String noteText = null;
            float centerY = 0;
            if (note.getNotations() != null)
            {
                paint.setTypeface(null);
                paint.setTextSize(20);
                noteText = Integer.toString(fret);
                float stringY = stringPositions[string - 1];
                centerY = stringY;
            }
            else
            {
                paint.setTypeface(typeface);
                paint.setTextSize(100);
                if (note.getRest() != null)
                {
                    switch (note.getNoteType())
                    {

                        case "whole":
                            noteText = Glyphs.whole;
                            break;
                        case "half":
                            noteText = Glyphs.half;
                            break;
                        case "quarter":
                            noteText = Glyphs.quarter;
                            // The quarter rest's y is twice its cached half height; the other
                            // rests keep y 0.
                            centerY = textHalfHeight(noteText) * 2;
                            break;
                        case "eighth":
                            noteText = Glyphs.eighth;
                            break;
                        case "16th":
                            noteText = Glyphs.sixteenth;
                            break;
                        case "32nd":
                            noteText = Glyphs.thirtySecond;
                            break;
                        case "64th":
                            noteText = Glyphs.sixtyFourth;
                            break;
                    }
                }
            }

            // Each note that is not a chord member clears the flag, so only the cursor note's own
            // chord members follow it in red.
            if (!note.isChord())
            {
                highlighted = false;
            }
            int color;
            // Black unless this is the cursor position or a chord member right after it.
            if (!highlighted && (currentMeasure != mea.getNumber() || currentNote != j))
            {
                color = Color.BLACK;
            }
            else
            {
                paint.setColor(Color.BLUE);
                if (!highlighted)
                {
                    // Alpha 80 of 255 makes the box translucent, and alpha goes back to 255 right
                    // after it.
                    paint.setAlpha(80);
                    // Draw the mask over the current note
                    if (useRoundedHighlight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && noteText != null)
                    {
                        float noteWidth = paint.measureText(noteText);
                        float offset = 20;
                        // The box spans 20 px either side of the glyph's middle and runs from y
                        // -80 to 205, covering all six strings.
                        canvas.drawRoundRect(noteWidth / 2 + baseX - offset, -80, offset + (noteWidth / 2 + baseX), 205, 20, 20, paint);
                        // Counts whole measures in beats * beatType units and subtracts the note's
                        // duration. For example, measure 3 of 10 in 4/4 with duration 4 gives (48
                        // - 4) / 160 = 0.275.
                        progress = ((mea.getNumber() * timeSignature.getBeatType() * timeSignature.getBeats() + 0.0f) - offsetX) * (float) 1.0 / (tabPart.getMeasures().size() * timeSignature.getBeatType() * timeSignature.getBeats());
                        onCursorMoved();
                    }
                    paint.setAlpha(255);
                    if (note.getNotations() != null)
                    {

                    }
                    // (index + 1) / measureColumnNumber is integer division. For example, index 4
                    // with one column gives baseY 220 + 5 * 300 = 1720 and nextY 1800. If nextY
                    // lies outside scrollY + 520 to scrollY + viewHeight, the view scrolls to
                    // 1280.
                    int baseY = 220 + ((index + 1) / measureColumnNumber * 300);
                    int nextY = baseY + 80;
                    getMeasuredHeight();
                    if ((nextY > scrollView.getScrollY() + viewHeight || nextY < scrollView.getScrollY() + 520) && playing)
                    {
                        scrollView.scrollTo(0, nextY - 520);
                    }
                    if (playing)
                    {
                        // Called on every draw while playing, but measureTimerRunning lets only
                        // the first call for each note start a timer.
                        startMeasureTimer(note.getDuration());
                    }
                    if (note.getNotations() != null && staffIndex == 0)
                    {
                        if (playing)
                        {
                            if (metronomeEnabled)
                            {
                                // Requested on each cursor note, but startMetronome only starts a
                                // thread when none is running.
                                startMetronome(mea.getNumber());
                            }
                            // A chord is the current note plus the chord members that directly
                            // follow it. Strings with no note keep -2.
                            if (j + 1 < mea.getNotes().size() && mea.getNotes().get(j + 1).isChord())
                            {
                                // Collect the frets of all notes sounding together.
                                int[] frets = new int[]
                                        {
                                                -2, -2, -2, -2, -2, -2
                                        };
                                frets[string - 1] = fret;
                                for (int k = j + 1; k < mea.getNotes().size(); ++k)
                                {
                                    if (mea.getNotes().get(k).isChord())
                                    {
                                        Note other = mea.getNotes().get(k);
                                        frets[other.getNotations().getTechnical().getString() - 1] = other.getNotations().getTechnical().getFret();
                                    }
                                    else
                                    {
                                        break;
                                    }
                                }
                                playChord(frets);
                            }
                            else
                            {
                                playDoubleNote(string, fret);
                            }
                            // Reported progress is the start of the measure: measure 3 of 10 gives
                            // 0.3.
                            float currentProgress = ((mea.getNumber() * timeSignature.getBeatType() * timeSignature.getBeats() + 0.0f)) * (float) 1.0 / (tabPart.getMeasures().size() * timeSignature.getBeatType() * timeSignature.getBeats());
                            if (progressListener != null)
                            {
                                progressListener.onProgress(currentProgress);
                            }
                        }
                    }
                    highlighted = true;
                    color = Color.RED;
                }
                else
                {
                    color = Color.RED;
                }
            }
            paint.setColor(color);
        }
    }

        /**
         * Raises the baseline above centerY by the glyph's cached half height.
         */
        private void drawCenteredText(String noteText, float baseX, float centerY)
        {
            Integer textHeightOffset = textHalfHeight(noteText);
            canvas.drawText(noteText, baseX, centerY - textHeightOffset, paint);
        }

        /**
         * Measured with the paint as it is at the first call, then reused for stems, ledger lines
         * and dots.
         */
        private Integer getPitchWidth()
        {
            if (pitchWidth == null)
            {
                pitchWidth = measureTextWidth(Glyphs.quarterHead);
            }
            return pitchWidth;
        }

        /**
         * Returns the width, right minus left, of the quarter note head's bounds under the paint's
         * current typeface and size.
         */
        private Integer measureTextWidth(String text)
        {
            Rect bounds = new Rect();
            paint.getTextBounds(Glyphs.quarterHead, 0, 1, bounds);
            return bounds.right - bounds.left;
        }

        /**
         * Runs a total of note durations through each measure of the tab part.
         */
        private void scanTabBeats()
        {
            if (tabPart != null)
            {
                for (Measure measure : tabPart.getMeasures())
                {
                    int beatIndex = 0;
                    for (Note note : measure.getNotes())
                    {
                        beatIndex += note.getDuration();
                        if (beatIndex % 4 == 0)
                        {

                        }
                    }
                }
            }
        }

        /**
         * Clicks one bar of beats for measure start. playId is updated even when no thread starts,
         * so a thread still clicking an earlier measure stops at its next check. A new thread
         * starts only when the metronome is on and none is running.
         */
        private void startMetronome(int start)
        {
            playId = start;
            if (metronomeEnabled && !metronomeRunning)
            {
                if (metronomeThread != null)
                {
                    metronomeThread.interrupt();
                    metronomeThread = null;
                }
                metronomeRunning = true;
                metronomeThread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            int id = playId;
                            int n = timeSignature.getBeats();
                            int s = timeSignature.getBeatType();
                            // The loop ends early when the measure changes, the metronome is
                            // turned off or playback stops.
                            for (int i = 0; i < n && id == playId && metronomeEnabled && playing; ++i)
                            {
                                Log.d("SCORE_VIEW", "play beat:" + i);
                                boolean firstTime = (i == 0);
                                // The first beat of each bar gets the accented click.
                                soundPlayer.playBeat(firstTime);
                                // The gap is beatType * 60000 / (currentTempo * 2) ms in integer
                                // arithmetic. For example, 4/4 at tempo 120 gives 1000 ms.
                                Thread.sleep(s * 60*1000/ (currentTempo * 2));
                            }
                            metronomeRunning = false;
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                };
                metronomeThread.start();
            }
        }

        /**
         * Chord members sound with the note before them, so only notes that are not chord members
         * count. For example, durations 2, chord 2 and 2 give 4. Grace notes are counted.
         */
        private int sumDuration(Measure mea)
        {
            int totalDuration = 0;
            for (Note note : mea.getNotes())
            {
                if (!note.isChord())
                {
                    totalDuration += note.getDuration();
                }
            }
            return totalDuration;
        }

        /**
         * Starts one background wait per note. After duration * 60000 / (currentTempo * 2) ms the
         * thread posts to the UI thread, which moves the cursor on and invalidates. That redraw
         * reaches the new cursor note, which sounds and starts the next timer. For example,
         * duration 2 at tempo 120 waits 500 ms.
         */
        private void startMeasureTimer(final int duration)
        {
            if (playing && !measureTimerRunning)
            {
                // Interrupting the old thread makes its sleep throw, so that stale wait never
                // posts.
                if (measureThread != null)
                {
                    measureThread.interrupt();
                    measureThread = null;
                }
                measureTimerRunning = true;
                // Advances the cursor once the current note has finished.
                measureThread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The cursor at the start of the wait. If a seek moved it in the
                            // meantime, the cursor is not advanced.
                            int openedNote = currentNote;
                            Thread.sleep(duration * 60*1000 / (currentTempo * 2));
                            // The cursor moves on the UI thread, which draws it and scrolls.
                            post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    int updatedMeasure = currentMeasure;
                                    int updatedNote = currentNote;
                                    if (!playing)
                                    {
                                        measureTimerRunning = false;
                                    }
                                    else
                                    {
                                        if (openedNote == currentNote)
                                        {
                                            // This will update currentMeasure and currentNote.
                                            advanceCursor();
                                            // An unchanged cursor means advanceCursor found no
                                            // later note, so the score has ended.
                                            if (updatedMeasure == currentMeasure && updatedNote == currentNote)
                                            {
                                                if (loopEnabled)
                                                {
                                                    // reset leaves playing set, so its redraw starts
                                                    // again from the first note.
                                                    reset();
                                                    postInvalidate();
                                                }
                                                else
                                                {
                                                    // measureTimerRunning stays true here; play clears
                                                    // it before the next start.
                                                    stopPlayback();
                                                }
                                            }
                                            else
                                            {
                                                measureTimerRunning = false;
                                                postInvalidate();
                                            }
                                        }
                                        else
                                        {
                                            measureTimerRunning = false;
                                            postInvalidate();
                                        }
                                    }
                                }
                            });
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                };
                measureThread.start();
            }
        }

    /**
     * Leaves the shared paint at the default typeface, size 20 and light gray.
     */
    private void setupFretPaint(int i, int j)
    {
        paint.setTypeface(null);
        paint.setTextSize(20);
        paint.setColor(Color.LTGRAY);
    }

        /**
         * The width is read from the view on every draw, so a resize changes perMeasureWidth
         * without any other call.
         */
        private void attachCanvas(Canvas canvas)
        {
            this.canvas = canvas;
            viewWidth = this.getWidth();
            computeMeasureWidth();
        }

        /**
         * Draws one measure on a treble staff whose lines lie at y 0, 25, 50, 75 and 100 relative
         * to the line's origin. It covers rests, note heads, ledger lines, stems, flags,
         * accidentals and dots. Notes are spaced along x the same way as in drawTabMeasure.
         */
        private void drawStandardMeasure(Measure measure)
        {
            int index = measure.getNumber();
            int posIndex = index % measureColumnNumber;
            float baseX = measureStartX + posIndex * perMeasureWidth + 20;
            paint.setTypeface(typeface);
            paint.setTextSize(100);
            paint.setColor(Color.BLACK);
            int totalDuration = sumDuration(measure);
            int offsetX = 0;
            for (int j = 0; j < measure.getNotes().size(); j++)
            {
                Note note = measure.getNotes().get(j);
                if(note.getGrace()!=null){
                   continue;
                }
                if (!note.isChord())
                {
                    if (j != 0)
                    {
                        float bias = (perMeasureWidth - 40) * offsetX / totalDuration;
                        baseX += bias;
                    }
                    offsetX = note.getDuration();
                }
                if (note.getRest() != null)
                {
                    float centerY = 50;
                    if (note.getRest().getMeasure() != null)
                    {
                        // A whole-measure rest ends the measure, so no note after it in this
                        // measure is drawn.
                        return;
                    }
                    else
                    {

                        switch (note.getNoteType())
                        {
                                case "whole":
                                canvas.drawText(Glyphs.whole, baseX, -25 + centerY, paint);
                                break;
                            case "half":
                                canvas.drawText(Glyphs.half, baseX, centerY, paint);
                                break;
                            case "quarter":
                                drawCenteredText(Glyphs.quarter, baseX, textHalfHeight(Glyphs.quarter) * 2);
                                break;
                            case "eighth":
                                drawCenteredText(Glyphs.eighth, baseX, centerY);
                                break;
                            case "16th":
                                drawCenteredText(Glyphs.sixteenth, baseX, centerY);
                                break;
                            case "32nd":
                                drawCenteredText(Glyphs.thirtySecond, baseX, centerY);
                                break;
                            case "64th":
                                drawCenteredText(Glyphs.sixtyFourth, baseX, centerY);
                                break;
                        }
                    }
                }
                else
                {
                    String step = note.getPitch().getStep();
                    int octave = note.getPitch().getOctave();
                    float centerY = 0;
                    switch (step)
                    {
                        case "C":
                            centerY = 50 + 25 * 3;
                            break;
                        case "D":
                            centerY = 113;
                            break;
                        case "E":
                            centerY = 50 + 25 * 2;
                            break;
                        case "F":
                            centerY = 88;
                            break;
                        case "G":
                            centerY = 50 + 25;
                            break;
                        case "A":
                            centerY = 63;
                            break;
                        case "B":
                            centerY = 50;
                            break;
                    }
                    // Each octave up moves 87.5 px, seven steps, higher. For example, B5 sits at
                    // 50 - 87.5 = -37.5.
                    centerY += 25 * 3.5 * (4 - octave);
                    String noteText = Glyphs.quarterHead;
                    // Notes shorter than a quarter use the filled head, and the flag code below
                    // tells them apart.
                    switch (note.getNoteType())
                    {
                        case "whole":
                            noteText = Glyphs.wholeHead;
                            break;
                        case "half":
                            noteText = Glyphs.halfHead;
                            break;
                        case "quarter":
                            noteText = Glyphs.quarterHead;
                            break;
                        case "eighth":
                            noteText = Glyphs.quarterHead;
                            break;
                        case "16th":
                            noteText = Glyphs.quarterHead;
                            break;
                        case "32nd":
                            noteText = Glyphs.quarterHead;
                            break;
                        case "64th":
                            noteText = Glyphs.quarterHead;
                            break;
                    }
                    canvas.drawText(noteText, baseX, centerY, paint);
                    // Ledger lines above or below the staff
                    float lineNumber = ((centerY)) / 25;
                    if (lineNumber < 0)
                    {

                        // A5 at y -24.5 gives -0.98, ceil(-1.08) = -1 and one ledger line at y
                        // -25. G5 at -12.5 gives ceil(-0.6) = 0 and none.
                        int baseLine = (int) Math.ceil(lineNumber - 0.1);
                        for (int l = 0; l > baseLine; --l)
                        {
                            float baseY = (l - 1) * 25;
                            canvas.drawLine(baseX - 5, baseY, baseX + getPitchWidth() + 5, baseY, paint);
                        }
                    }
                    else if (lineNumber > 4)
                    {
                        // C4 at y 125 gives 5, floor(1) = 1 and one ledger line at y 125. D4 at
                        // 113 gives floor(0.52) = 0 and none.
                        int topLine = (int) Math.floor(lineNumber - 4);
                        for (int l = 0; l < topLine; ++l)
                        {
                            float baseY = (l + 5) * 25;
                            canvas.drawLine(baseX - 5, baseY, baseX + getPitchWidth() + 5, baseY, paint);
                        }
                    }
                    String stem = note.getStem();
                    // A missing stem value is drawn as a down stem, since only "none" skips the
                    // stem and only "up" points it up.
                    if (!"none".equals(stem))
                    {
                        paint.setStrokeWidth(3);
                        float stemX;
                        float startY = centerY;
                        float endY;
                        if ("up".equals(stem))
                        {
                            // Up stems leave the right side of the head and down stems the left;
                            // each is 87.5 px long, drawn 3 px wide.
                            stemX = baseX + getPitchWidth() - 1 - 1;
                            endY = centerY - 25 * 3.5f;
                        }
                        else
                        {
                            stemX = baseX + 1 + 1;
                            endY = centerY + 25 * 3.5f;
                        }
                        canvas.drawLine(stemX, startY, stemX, endY, paint);
                        // Only eighth, 16th and 32nd notes have flag glyphs here; other types get
                        // none.
                        if (note.getBeams() == null)
                        {
                            // No beams, so the stem gets a flag.
                            String drawText = null;
                            switch (note.getNoteType())
                            {
                                case "eighth":
                                    if ("up".equals(stem))
                                    {
                                        drawText = Glyphs.eighthStemUp;
                                    }
                                    else
                                    {
                                        drawText = Glyphs.eighthStemDown;
                                    }
                                    break;
                                case "16th":
                                    if ("up".equals(stem))
                                    {
                                        drawText = Glyphs.sixteenthStemUp;
                                    }
                                    else
                                    {
                                        drawText = Glyphs.sixteenthStemDown;
                                    }
                                    break;
                                case "32nd":
                                    if ("up".equals(stem))
                                    {
                                        drawText = Glyphs.thirtySecondStemUp;
                                    }
                                    else
                                    {
                                        drawText = Glyphs.thirtySecondStemDown;
                                    }
                                    break;
                            }
                            if (drawText != null)
                            {
                                if ("up".equals(stem))
                                {
                                    // The flag glyph is placed beyond the stem end by the head's
                                    // half height plus 3 px.
                                    canvas.drawText(drawText, stemX - 1 - 1, endY - textHalfHeight(noteText) - 3, paint);
                                }
                                else
                                {
                                    canvas.drawText(drawText, stemX - 1 - 1, endY + textHalfHeight(noteText) + 3, paint);
                                }
                            }
                        }
                        List<NumberedNameParser> beams = note.getBeams();
                        if (beams != null)
                        {
                            for (NumberedNameParser beam : beams)
                            {

                            }
                        }
                    }
                    String accidental = note.getAccidental();
                    if (accidental != null)
                    {
                        String drawText = null;
                        switch (accidental)
                        {
                            case "sharp":
                                drawText = Glyphs.sharp;
                                break;
                            case "flat":
                                drawText = Glyphs.flat;
                                break;
                            case "natural":
                                drawText = Glyphs.natural;
                                break;
                        }
                        if (drawText != null)
                        {
                            // The accidental is drawn left of the head, shifted by the width
                            // measureTextWidth returns.
                            canvas.drawText(drawText, baseX - measureTextWidth(drawText), centerY, paint);
                        }
                    }
                    if (note.getDot() != null)
                    {
                        float curSpacerNumber = (centerY) / 25;
                        boolean onLine = false;
                        // In octave 4, C, E, G and B sit on lines and D, F and A in spaces. Each
                        // octave shifts by 3.5 line gaps, which swaps the two groups. Java's
                        // remainder of -1 for octave 5 keeps the != 0 tests true there.
                        switch (step)
                        {
                            case "C":
                                onLine = (4 - octave) % 2 == 0;
                                break;
                            case "D":
                                onLine = (4 - octave) % 2 != 0;
                                break;
                            case "E":
                                onLine = (4 - octave) % 2 == 0;
                                break;
                            case "F":
                                onLine = (4 - octave) % 2 != 0;
                                break;
                            case "G":
                                onLine = (4 - octave) % 2 == 0;
                                break;
                            case "A":
                                onLine = (4 - octave) % 2 != 0;
                                break;
                            case "B":
                                onLine = (4 - octave) % 2 == 0;
                                break;
                        }
                        if (onLine)
                        {
                            // Move the dot up to the next space.
                            centerY -= 12;
                        }
                        // The dot sits right of the head, past its width by the dot's half height.
                        canvas.drawText(Glyphs.dot, baseX + getPitchWidth() + textHalfHeight(Glyphs.dot), centerY, paint);
                    }
                }
            }
        }

        public float getPerMeasureWidth()
        {
            return perMeasureWidth;
        }


        /**
         * Resets view state before a score is set up: it sets musicType and measureColumnNumber to
         * 1 and derives measureStartX from that type. The view must be attached with a
         * ScoreScrollView two levels up. Otherwise getParent returns null or the cast throws.
         */
        private void initialize()
        {
            musicType = 1;
            paint = new Paint();
            needMusicHead = true;
            measureColumnNumber = 1;
            context = this.getContext();
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/guitarpro-android.ttf");
            initialWidth = 250 * 2;
            stringPositions = new float[6];
            for (int i = 0; i < 6; ++i)
            {
                // String i + 1 lies 25 * i px below the first.
                stringPositions[i] = 10 + i * 25 - 3;
            }
            textHeightCache = new HashMap<String, Integer>();
            measureStartX = musicType == 1 ? 120 : 100 + 120;

            scrollView = (ScoreScrollView) (getParent().getParent());
            currentMeasure = 0;
            currentNote = 0;
            staffIndex = 0;
            measureTimerRunning = false;
            soundPlayer = new ResultHelper(getContext());
            loopEnabled = false;
            // Taps reach this view's own listener methods through the detector.
            gestureDetector = new GestureDetector(getContext(), this);
        }

        /**
         * Type 0 finds the staff part, type 1 the tab part, and type 2 both.
         */
        private void loadParts()
        {
            switch (musicType)
            {
                case 0:
                    findGuitarPart();
                    break;
                case 1:
                    findTabPart();
                    break;
                case 2:
                    findTabPart();
                    findGuitarPart();
                    break;
            }
        }

        /**
         * Needs the time signature already read. With none, or with a beat type other than 4, no
         * tab part is looked up. Otherwise the first part, in order, with any measure whose clef
         * sign is TAB is taken.
         */
        private void findTabPart()
        {
            if (timeSignature == null || !(timeSignature.getBeatType() == 4))
            {
                return;
            }
            for (Part part : scorePartwise.getParts())
            {
                for (Measure measure : part.getMeasures())
                {
                    if (measure.getAttributes() != null
                            && measure.getAttributes().getClef() != null
                            && "TAB".equals(measure.getAttributes().getClef().getSign()))
                    {
                        tabPart = part;
                        break;
                    }
                }
                if (tabPart != null)
                {
                    break;
                }
            }
            scanTabBeats();
        }



        /**
         * Takes the first part that has a G clef in any of its measures.
         */
        private void findGuitarPart()
        {
            for (Part pa : scorePartwise.getParts())
            {
                for (Measure measure : pa.getMeasures())
                {
                    if (measure.getAttributes() != null
                            && measure.getAttributes().getClef() != null
                            && measure.getAttributes().getClef().getSign() != null
                            && "G".equals(measure.getAttributes().getClef().getSign()))
                    {
                        guitarPart = pa;
                        break;
                    }
                }
                if (guitarPart != null)
                {
                    // Take the first.
                    break;
                }
            }
        }

        public float getMeasureBegin()
        {
            return measureStartX;
        }

        /**
         * Padding at each side of a measure. Notes are placed from 20 px in, across the width less
         * 40 px.
         */
        public float getMeasurePadding()
        {
            return 20;
        }

        /**
         * Matches the y of the first line after the header shift.
         */
        public float getTopPadding()
        {
            return 220;
        }
        /**
         * Height of one line of measures, the same 300 px step the draw passes use.
         */
        @Override
        public float getPerMeasureHeight()
        {
            return 300;
        }

        /**
         * Order matters here. findTimeSignature must come before loadParts because findTabPart
         * reads it, readDivisions needs the tab part, and ready is set last.
         */
        private void setUpScore()
        {
            initialize();
            initFilter();
            readTempo();
            findTimeSignature();
            loadParts();
            countMeasures();
            prepareLayout();
            readDivisions();
            ready = true;
        }

        private void prepareLayout()
        {
        }

        /**
         * Takes divisions from the first tab measure that has attributes; with no tab part, the
         * old value is kept.
         */
        private void readDivisions()
        {
            if (tabPart != null)
            {
                for (Measure measure : tabPart.getMeasures())
                {
                    if (measure.getAttributes() != null)
                    {
                        divisions = measure.getAttributes().getDivisions();
                        break;
                    }
                }
            }
        }

        private void initFilter()
        {
            // One tone generator serves every score set and display mode; starting it again only
            // replaces its audio thread.
            if (toneGenerator == null)
            {
                toneGenerator = new StringPlayer(new StringSynth(0.993), 0.66);
            }
            toneGenerator.start();
        }

    /**
     * Reads the tempo from the first measure of the first part: its sound, else its direction,
     * else 120. Setting currentTempo here drops any earlier multiplier.
     */
    private void readTempo()
    {
        Part part = scorePartwise.getParts().get(0);
        Measure measure = part.getMeasures().get(0);
        Tempo tempo = measure.getSound();
        if (tempo == null && measure.getDirection() != null)
        {
            tempo = measure.getDirection().getTempo();
        }
        if (tempo != null)
        {
            baseTempo = tempo.getTempo();
        }
        else
        {
            baseTempo = 120;
        }
        currentTempo = baseTempo;
    }

        /**
         * Takes the time from the first measure of each part in turn until one has it. Each of
         * those first measures must have attributes.
         */
        private void findTimeSignature()
        {
            for (Part part : scorePartwise.getParts())
            {
                Measure measure = part.getMeasures().get(0);
                timeSignature = measure.getAttributes().getTime();
                if (timeSignature != null)
                {
                    break;
                }
            }
        }

        /**
         * For example, width 1080 with start 120 and one column gives 1080 - 120 - 10 = 950.
         */
        private void computeMeasureWidth()
        {
            float tempWidth = viewWidth - measureStartX - 10;
            perMeasureWidth = tempWidth / measureColumnNumber;
        }

        /**
         * Total height is 220 plus 300 per line, or 450 per line in type 2. For example, 10
         * measures in 3 columns make ceil(3.33) = 4 lines and 1420 px.
         */
        private void computeHeight()
        {
            allHeight = 220;
            int maxLine = (int) Math.ceil(measureCount * 1.0 / measureColumnNumber);
            switch (musicType)
            {
                case 0:
                    if (guitarPart != null)
                    {
                        allHeight += 300 * maxLine;
                    }
                    break;
                case 1:
                    if (tabPart != null)
                    {
                        allHeight += 300 * maxLine;
                    }
                    break;
                case 2:
                    if (tabPart != null)
                    {
                        allHeight += 300 * 1.5 * maxLine;
                    }
                    break;
            }
        }

        /**
         * The count comes from the first part. The drawn part must have at least that many
         * measures, because the draw passes index it by this count.
         */
        private void countMeasures()
        {
            List<Measure> meas = scorePartwise.getParts().get(0).getMeasures();
            measureCount = meas.size();
        }

        /**
         * Moves down 60 px before the chosen mode draws.
         */
        private void drawByMode()
        {
            canvas.translate(0, 60);
            switch (musicType)
            {
                case 0:
                    drawGuitarScore();
                    break;
                case 1:
                    drawTabScore();
                    break;
                case 2:
                    drawLoopOverlay();
                    break;
            }
        }

        /**
         * With the header on, the canvas moves down 160 px before the mode's own offset.
         */
        private void drawHeadIfNeeded()
        {
            if (needMusicHead)
            {
                translateHeadTop();
                translateHeadBottom();
                drawTrailer();
            }
        }

        private void translateHeadTop()
        {
            int itemHeight = 40 + 40;
            canvas.translate(0, itemHeight);
        }

        private void translateHeadBottom()
        {
            canvas.translate(0, 80);
        }

        private void drawTrailer()
        {

        }

        /**
         * Lays out the tab part line by line like drawGuitarScore, moving the canvas 300 px after
         * each line.
         */
        private void drawTabScore()
        {
            if (tabPart != null)
            {
                for (int i = 0; i < measureCount; i += measureColumnNumber)
                {
                    int maxNumPerColumn = measureColumnNumber;
                    if (i + measureColumnNumber > measureCount)
                    {
                        maxNumPerColumn = measureCount - i;
                    }
                    setupLinePaint();
                    setupLargePaint();
                    drawSpacer();
                    if (i == 0)
                    {
                        setupHeaderPaint();
                    }
                    for (int j = 0; j < maxNumPerColumn; j++)
                    {
                        int curMeasure = i + j;
                        Measure cur = tabPart.getMeasures().get(curMeasure);
                        cur.setNumber(curMeasure);
                        drawTabMeasure(cur);
                    }
                    canvas.translate(0, 300);
                }
            }
        }

        private void setupLinePaint()
        {
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(3);
        }

        private void drawStaffLines()
        {
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(3);
            int firstSpacerY = 0;
            for (int i = 0; i < 5; ++i)
            {
                float vPos = firstSpacerY + 25 * i;
                canvas.drawLine(10, vPos, viewWidth - 10, vPos, paint);
            }
        }

        /**
         * Clearing measureTimerRunning lets the coming redraw start a note timer, even if an
         * earlier run left the flag set.
         */
        public void play()
        {
            playing = true;
            measureTimerRunning = false;
            refresh();
        }

        /**
         * Moves the cursor to a progress fraction from 0 to 1; only tab mode does this. The
         * measure is the integer part of measureCount * progress, at most the last one. The
         * remainder is turned into a beat count, and the first note that is not a chord member
         * to reach it is chosen. For example, 10 measures in 4/4 at 0.35 give measure 3 and beat
         * 0.05 * 16 * 10 = 8.
         */
        public void setProgress(float newProgress)
        {
            if (musicType != 1 || tabPart == null)
            {
                return;
            }
            progress = newProgress;
            // A progress of 1.0 gives an index equal to measureCount, which is past the last
            // measure, so the index is held at the last measure.
            currentMeasure = Math.min((int) (measureCount * newProgress), measureCount - 1);
            float deltaProgress = newProgress - currentMeasure * 1.0f / measureCount;
            int updatedBeat = (int) (deltaProgress * timeSignature.getBeats() * timeSignature.getBeatType() * measureCount);
            // Stays 0 when no note's running total reaches the beat.
            currentNote = 0;
            List<Note> notes = tabPart.getMeasures().get(currentMeasure).getNotes();
            int bias = 0;
            for (int i = 0; i < notes.size(); ++i)
            {
                Note note = notes.get(i);
                // Skip chorded notes.
                if (!note.isChord())
                {
                    bias += note.getDuration();
                    if (bias >= updatedBeat)
                    {
                        currentNote = i;
                        break;
                    }
                }
            }
            // Scrolls so that the line after the cursor's line sits near the top. For example,
            // measure 3 with one column gives baseY 1420, nextY 1500 and a scroll to 980.
            int baseY = 220 + ((currentMeasure / measureColumnNumber + 1) * 300);
            int nextY = baseY + 80;
            scrollView.scrollTo(0, nextY - 520);
            // Cleared so the coming redraw can start a timer for the new note.
            measureTimerRunning = false;
            postInvalidate();
        }

        /**
         * Moves the cursor like setProgress, but picks the note whose middle reaches the beat, and
         * falls back to the last note. update is the index of the line to keep in view. For
         * example, 4 measures in 4/4 at 0.375 give beat 0.125 * 16 * 4 = 8. With durations 4, 4, 4
         * and 4 this picks note 2 (12 - 2 >= 8), where setProgress would pick note 1.
         */
        public void seekToBeat(float newProgress, int update)
        {
            if (musicType != 1 || tabPart == null)
            {
                return;
            }
            currentMeasure = (int) (measureCount * newProgress);
            float deltaProgress = newProgress - currentMeasure * 1.0f / measureCount;
            int updatedBeat = (int) (deltaProgress * timeSignature.getBeats() * timeSignature.getBeatType() * measureCount);
            currentNote = 0;
            // currentMeasure and currentNote are already set at this point. When the index is past
            // the end, nothing is reported or redrawn.
            if (currentMeasure < tabPart.getMeasures().size())
            {
                List<Note> notes = tabPart.getMeasures().get(currentMeasure).getNotes();
                int bias = 0;
                for (int i = 0; i < notes.size(); ++i)
                {
                    Note note = notes.get(i);
                    // Skip chorded notes.
                    if (!note.isChord())
                    {
                        bias += note.getDuration();
                        // A note is chosen once at least half of it lies before the beat.
                        if ((bias - 0.5f * note.getDuration()) >= updatedBeat || i == notes.size() - 1)
                        {
                            currentNote = i;
                            break;
                        }
                    }
                }
                measureTimerRunning = false;
                if (progressListener != null)
                {
                    progressListener.onProgress(newProgress);
                }
                float baseY = 220 + update * 300;
                float nextY = baseY + 300;
                float scrollY = scrollView.getScrollY();

                // Scroll only when the line is not fully visible.
                if (scrollY - baseY + 90 > 0 || scrollY + viewHeight < nextY - 90)
                {
                    int limit = (int) (update * 300 + 90);
                    scrollView.scrollTo(0, (int) limit);
                }
                postInvalidate();
            }
        }

        @Override
        public void onMeasureChanged(int value)
        {

        }

        /**
         * Queues a command holding the string and fret on the tone generator, which does the
         * sounding.
         */
        public void playDoubleNote(int string, int fret)
        {
            Command command = new Command();
            command.type = Command.CommandType.DoubleNum;
            command.values = new int[]
                    {
                            string, fret
                    };
            toneGenerator.addCommand(command);
        }


        /**
         * Returns null until a double tap selects a note. Then it returns one box 60 px wide
         * around the note's x, 300 px tall at its line. The x comes from the note's start time as
         * a share of beats * beatType, spread across the measure width less padding. For example,
         * start 120, width 400, column 0 and 8 units before the note in 4/4 give 120 + 20 + 8 / 16
         * * 360 - 30 = 290, so the box runs from 290 to 350.
         */
        public List<RectF> getDurationRectFs()
        {
            if (doubleTapped)
            {
                List<RectF> rectFs = new ArrayList<>();
                // selectedMeasure / measureColumnNumber is integer division, giving the line
                // index.
                float top = getTopPadding() + selectedMeasure / measureColumnNumber * getPerMeasureHeight();
                float bottom = top + getPerMeasureHeight();
                List<Note> notes = tabPart.getMeasures().get(selectedMeasure).getNotes();
                int index = 0;
                float timing = 0;
                // Sum the durations before the selected note, ignoring chord notes.
                for (int i = 0; i < notes.size(); ++i)
                {
                    Note note = notes.get(i);
                    if (!note.isChord())
                    {
                        if (index == selectedNote)
                        {
                            break;
                        }
                        timing += note.getDuration();
                        index++;
                    }
                }
                float lineWidth = getPerMeasureHeight() / 10;
                float currentX = getMeasureBegin() + selectedMeasure % getMeasureColumnNumber() * getPerMeasureWidth() + getMeasurePadding() + 1.0f * timing / (timeSignature.getBeats() * timeSignature.getBeatType()) * (getPerMeasureWidth() - 2 * getMeasurePadding()) - lineWidth;
                float left = currentX;
                float right = left + lineWidth * 2;
                rectFs.add(new RectF(left, top, right, bottom));
                return rectFs;
            }
            return null;
        }

        public void getEndProgress()
        {

        }

        public RectF getCurrentMeasureRectF()
        {
            return null;
        }

        public void getCurrentProgress()
        {

        }

        public void getBeginProgress()
        {

        }

        /**
         * Children draw first and the score over them. save and restore undo the draw pass's
         * translations, so the next frame starts at the origin.
         */
        @Override
        protected void dispatchDraw(Canvas canvas)
        {
            if (ready)
            {
                super.dispatchDraw(canvas);
                canvas.save();
                drawScore(canvas);
                canvas.restore();
            }
        }

        @Override
        public void onDrumChanged(boolean value)
        {

        }

        /**
         * Either branch assigns musicType, reruns the setup chain of setUpScore with computeHeight
         * added, and asks for a redraw.
         */
        @Override
        public void onFiveLineChanged(boolean value)
        {
            if (value == true)
            {
                musicType = 0;
                initialize();
                initFilter();
                readTempo();
                findTimeSignature();
                loadParts();
                countMeasures();
                computeHeight();
                prepareLayout();
                readDivisions();
                ready = true;
                invalidate();
                postInvalidate();
            }
            else
            {
                musicType = 1;
                initialize();
                initFilter();
                readTempo();
                findTimeSignature();
                loadParts();
                countMeasures();
                computeHeight();
                prepareLayout();
                readDivisions();
                ready = true;
                postInvalidate();
            }
        }

        @Override
        public void onSixLineChanged(boolean value)
        {

        }

        @Override
        public void onSimpleChanged(boolean value)
        {

        }

        @Override
        public void onChordChanged(boolean value)
        {

        }

        @Override
        public void onLyricChanged(boolean value)
        {

        }

        @Override
        public void onMusicChanged(boolean value)
        {

        }

        /**
         * Arrays with fewer than six entries are ignored; a full array goes to the tone generator
         * as a chord command.
         */
        public void playChord(int[] frets)
        {
            if (frets == null || frets.length < 6)
            {
                return;
            }
            Command c = new Command();
            c.values = frets;
            c.type = Command.CommandType.Chord;
            toneGenerator.addCommand(c);
        }

        public List<RectF> getCurrentRectfs()
        {
            return null;
        }

        public boolean acceptTouch(float x, float y)
        {


            return true;

        }

        @Override
        public boolean acceptTouchDown(float x, float y)
        {
            return true;
        }

        @Override
        public boolean acceptTouchUp(float x, float y)
        {
            return true;
        }

        public void setTypeMusic(int value)
        {
            musicType = value;
        }

        /**
         * Scrolling is forwarded to the enclosing scroll view instead of moving this layout's
         * content.
         */
        @Override
        public void scrollTo(int x, int y)
        {
            scrollView.scrollTo(x, y);
        }

        @Override
        public void onShowPress(MotionEvent e)
        {

        }

        /**
         * Returning true keeps the rest of each touch stream coming to this view after its down
         * event, so the detector can see taps and double taps.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            gestureDetector.onTouchEvent(event);

            return true;
        }

        /**
         * Works in tab mode only; taps above the first line at y 220 or left of the measures are
         * ignored.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            float x = e.getX();
            float y = e.getY();
            // Map the tapped position to a playback position.
            if (musicType != 1 || y < 220 || x < measureStartX)
            {
                return true;
            }
            // The line index comes from the 300 px line height, and x is clamped to 10 px inside
            // the right edge.
            int measureOffset = (int) ((y - 220) / 300);
            if (x > getWidth() - 10)
            {
                x = getWidth() - 10;
            }
            int noteOffset = (int) ((x - measureStartX) / perMeasureWidth);
            float lastWidth = x - measureStartX - noteOffset * perMeasureWidth;
            float deltaWidth;
            // The 20 px padding at each end of a measure maps to its start or its end.
            if (lastWidth < getMeasurePadding()) {
                deltaWidth = 0;
            }else if (lastWidth > perMeasureWidth - getMeasurePadding()) {
                deltaWidth = perMeasureWidth - 2 * getMeasurePadding();
            }else {
                deltaWidth = lastWidth - getMeasurePadding();
            }
            // The progress at the start of the tapped measure, from its line and column, plus the
            // tap's fraction of one measure.
            float pad = (measureColumnNumber * measureOffset + noteOffset) * 1.0f / measureCount;
            float prog =  deltaWidth / (perMeasureWidth - 2 * getMeasurePadding()) / measureCount;
            float progress = pad + prog;
            seekToBeat(progress,measureOffset);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            acceptTouch(e.getX(), e.getY());
        }

        @Override
        public void onTouchOutside(int viewId)
        {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // doubleTapped stays set, so getDurationRectFs keeps returning the selection.
            doubleTapped = true;
            // The pair's first tap has already moved the cursor to the tapped note; it is selected
            // by its measure and its place among the notes that are not chord members.
            selectedMeasure = currentMeasure;
            selectedNote = 0;
            for (int i = 0; i < currentNote; ++i)
            {
                if (!tabPart.getMeasures().get(currentMeasure).getNotes().get(i).isChord())
                {
                    selectedNote++;
                }
            }
            return true;
        }

        /**
         * initialize sets this back to 1, so it takes effect only when called after setup.
         */
        public void setColumnNumber(int columnNumber)
        {
            measureColumnNumber = columnNumber;
        }

        /**
         * Turning the header off removes its 160 px canvas shift from every draw.
         */
        public void setNeedMusicHead(boolean value)
        {
            this.needMusicHead = value;
        }


        public int getMeasureColumnNumber()
        {
            return measureColumnNumber;
        }

        /**
         * Needs a tab part; before one is found this throws NullPointerException.
         */
        public List<Measure> getPlayMeasures()
        {
            return tabPart.getMeasures();
        }

        /**
         * Moves the cursor to the first note and scrolls to the top. If still playing, the redraw
         * starts playback again from there.
         */
        public void reset()
        {
            scrollView.scrollTo(0, 0);
            currentMeasure = 0;
            currentNote = 0;
            measureTimerRunning = false;
            postInvalidate();
        }

        /**
         * Unlike pause, this stops the tone generator and asks for no redraw; setup starts the
         * generator again.
         */
        public void stop()
        {
            playing = false;
            toneGenerator.stop();
        }

        /**
         * Keeps the cursor and redraws, so the next play resumes from the same note.
         */
        public void pause()
        {
            playing = false;
            refresh();
        }

        public void setMetronome(boolean value)
        {
            metronomeEnabled = value;
        }

        public void setLoop(boolean value)
        {
            loopEnabled = value;
        }

        /**
         * For example, 120 * 0.75 gives 90. The result is truncated and must stay above 0, because
         * the note and metronome delays divide by it.
         */
        public void setTempoMultiply(float tempoMultiply)
        {
            currentTempo = (int) (baseTempo * tempoMultiply);
            postInvalidate();
        }

        public int getMeasureCount() {
            return measureCount;
        }

        public void setOnProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        public void setOnLoopChangeListener(LoopChangeListener loopChangeListener) {
            this.loopChangeListener = loopChangeListener;
        }

        /**
         * onProgress gets values from 0 to 1, and onPlayStop comes when playback reaches the end
         * with looping off.
         */
        public interface ProgressListener {
              public void onPlayStop();
              public void onProgress(float progress);
        }

        public interface LoopChangeListener {

        }

        /**
         * Keeps the current allHeight, whereas setScore takes it from the layout.
         */
        @Deprecated
        public void setScorePartwise(ScoreRoot scorePartwise)
        {
            this.scorePartwise = scorePartwise;
            setUpScore();
        }
        /**
         * The height comes from the layout's renderer before setup runs.
         */
        public void setScore(ScoreRoot partwiseScore,TabStaffLayout layoutContext){
            this.scorePartwise = partwiseScore;
            this.allHeight=layoutContext.getRenderer().getTotalHeight();
            setUpScore();
        }

    public void setiScoreListener(MusicFrameListener iScoreListener) {
        this.playbackListener = iScoreListener;
    }

    public void setAllHeight(float allHeight) {
        this.allHeight = allHeight;
    }
}
