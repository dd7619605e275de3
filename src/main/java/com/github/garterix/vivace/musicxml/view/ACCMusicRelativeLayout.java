/*
 * Hosts the score screen: setScore stores the parsed score, builds one TabStaffLayout with fixed
 * sizes, reads the tempo, picks the first part with a TAB clef and sizes one row per measure. It
 * then finds the child views and wires the loop-selection touch path from the mask into
 * loopSelect, with loopSelect driving scoreMain. onLayout places children by their type, using
 * static heights published by the toolbar and progress classes. On the first layout pass it lays
 * out every measure from the measured width and hands the score and style to the head, frame and
 * note views. setScore must therefore run before the first layout pass.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.SystemLayout;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.AttributesParser;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.Tempo;
import com.github.garterix.vivace.musicxml.model.TimeSignature;

import java.util.ArrayList;
import java.util.List;

public class ACCMusicRelativeLayout extends RelativeLayout implements
        ACCLoopSelectMaskLinearLayout.OnLoopTouchListener,
        MusicFrameListenerHolder.MusicFrameListener {

    private ACCLoopSelectMaskLinearLayout loopSelectMask;
    private ACCLoopSelectLinearLayout loopSelect;
    private ACCScoreMainLinearLayout scoreMain;
    private ACCProgressLinearLayout progress;
    private ACCMusicHeadLinearLayout musicHead;
    private ACCMusicFrameLinearLayout musicFrame;
    private ACCMusicNoteLinearLayout musicNote;
    /**
     * Parsed document; its first part's first measure supplies the tempo and the time signature.
     */
    private ScoreRoot score;
    /**
     * Holds every layout parameter and the row layout; the same instance is passed to each child
     * view that draws the score.
     */
    private TabStaffLayout style;


    public ACCMusicRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Only percussion, stems, beams and barlines are switched on here; the tablature and rests
     * flags keep whatever TabStaffLayout starts with.
     */
    private void applyStyle() {

        style = new TabStaffLayout();
        style.setPercussion(true);
        style.setShowStems(true);
        style.setHasBeams(true);
        style.setShowBarlines(true);
        style.setPaint(new Paint());
        style.setTitleTextSize(48);
        style.setCreatorTextSize(24);
        style.setNoteColor(Color.BLACK);
        style.setTitleY(8);
        style.setTitleX(24);
        style.setSubtitleX(64);
        style.setSubtitleY(160);
        style.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/guitarpro-android.ttf"));
        style.setFontSize(20);
        style.setRestsHeight(70);
        style.setHeaderHeight(280);
        style.setPageY(60);
        style.setPageWidth(80);
        style.setBarX(50);
        style.setBeatX(1.76f);
        style.setLineColor(Color.BLACK);
        style.setScale(22);
        style.setNoteHeight(22);
        style.setLineWidth(80);
        style.setMeasureWidth(16);
        style.setRowHeight(-16);
        style.setGapX(20);
        style.setTopMargin(18);
        style.setBottomMargin(95);
        style.setOrnamentX(16);
        style.setOrnamentY(40);
        style.setSlurOffset(16);
        style.setLeftMargin(25);
        style.setRightMargin(22);
        style.setPadding(1.76f);



        // Order matters: setupRowLayout returns early unless findTabStaff has set a default part.
        setTempo();

        findTabStaff();

        setupRowLayout();


    }

    /**
     * Stacks the vertical sections of a row. Each enabled section records its start offset in a
     * style field and then advances offset by its own heights. With tablature and rests off: beams
     * start at 0 and add 100+40, giving 140; percussion starts at 140 and adds 26*5+40, giving
     * 310; stems start at 310 and add 234, giving 544; barlines start at 544 and add 0. The row
     * height becomes 544.
     */
    private void layoutSections(final SystemLayout systemLayout) {
        style.setDotX(0);
        style.setTieY(156);

        style.setLineH(20);

        float offset = style.getDotX();

        if (style.isTablature()) {


            style.setLineH(20);
            style.setStaffY(style.getLineH() * 4);


            style.setAccidentalX(80);
            style.setNoteGap(offset);

            offset += (style.getStaffY() + style.getAccidentalX());
        }

        if (style.hasBeams()) {

            style.setFretX(100);
            style.setRestY(40);

            style.setChordX(offset);

            offset += (style.getFretX() + style.getRestY());
        }
        if (style.isPercussion()) {
            style.setNoteX(26);
            style.setStringGap(style.getNoteX() * 5);
            style.setClefX(40);

            style.setTupletX(offset);

            offset += (style.getStringGap() + style.getClefX());
        }
        if (style.isShowRests()) {

            style.setBeamY(20);
            style.setStemX(style.getBeamY() * 4);


            style.setTimeSigX(80);

            style.setLyricY(offset);

            offset += (style.getRestsHeight() + style.getTimeSigX());
        }

        if (style.showStems()) {


            style.setTabY(234);
            style.setKeyX(0);

            style.setDynamicX(offset);

            offset += (style.getTabY() + style.getKeyX());
        }

        if  (style.showBarlines())  {

            style.setTabX(0);
            style.setArticulationX(offset);
            offset += (style.getTabX());
        }

        // The bar line starts at the first enabled section, checked in the order tablature,
        // percussion, rests; it is 0 if none of them is on.
        float bar = 0;
        if (style.isTablature()) {
            bar = style.getNoteGap();
        } else if (style.isPercussion()) {
            bar = style.getTupletX();
        } else if (style.isShowRests()) {
            bar = style.getLyricY();
        }

        // Checks the same sections in reverse priority and takes that section's start plus its
        // height.
        float system = 0;
        if (style.isShowRests()) {
            system = style.getLyricY() + style.getRestsHeight();
        } else if (style.isPercussion()) {
            system = style.getTupletX() + style.getStringGap();
        } else if (style.isTablature()) {
            system = style.getNoteGap() + style.getStaffY();
        }
        style.setBarY(bar);
        style.setSystemY(system);
        // marginTop is the height of one row; tieY is added only when stems are off.
        systemLayout.setMarginTop(style.showStems() ? offset : offset + style.getTieY());
    }


    /**
     * Builds one ChordFingering per note that does not continue a chord, placing each one by the
     * duration that came before it in the measure.
     */
    private void placeNotes(Measure measure, TabMeasure measureTab, SystemLayout data) {
        List<ChordFingering> chords = new ArrayList<>();

        float pad = style.getMeasureWidth();
        float width = measureTab.getBounds().width() - (2 * pad);
        float left = measureTab.getBounds().left + pad;

        float offset;

        // Falls back to 4 divisions when attributes are missing or zero, which keeps the offset
        // denominator from being zero.
        int divisions = 4;
        if (measure.getAttributes() != null && measure.getAttributes().getDivisions() != 0) {
            divisions = measure.getAttributes().getDivisions();
        }

        int duration = 0;
        for (int i = 0; i < measure.getNotes().size(); i++) {
            Note note = measure.getNotes().get(i);
            // Chord-member notes are skipped entirely, so they add no position and no duration.
            if (note.isChord()) continue;

            ChordFingering chord = new ChordFingering();

            if (note.getTimeModification() != null) {
            }

            // The offset is a fraction of the measure, with the measure index set to beats times
            // beat type. In 4/4 with divisions 4, a note after 8 units gives 8*4*4/(16*4*4) = 0.5.
            offset = 1f * duration * data.getBeatType() * data.getBeatType()
                    / (measureTab.getMeasureIndex() * 4f * divisions);
            // Maps the in-measure fraction onto the whole piece. With 4 measures, the second
            // measure starts at 0.25, and a note at offset 0.5 gets 0.25 + 0.5/4 = 0.375.
            float noteProgress = measureTab.getStartProgress() + offset / data.getMeasureCount();
            chord.setProgress(noteProgress);
            chord.setXOffset(left + offset * width);
            chord.setDuration(note.getDuration());


            // Rests keep level 0. For pitched notes, duration / divisions is an integer count:
            // with 4 divisions, a duration of 12 gives 3 and level 2, 8 gives 2 and level 1, and 6
            // gives 1 and level 0.
            int t = 0;
            if (note.getRest() == null) {
                int qn = note.getDuration() / divisions; // quarter notes
                if (qn > 2) t = 2;
                else if (qn == 2) t = 1;
                chord.setLengthLevel(t);
            }

            chord.setLengthLevel(t);

            chords.add(chord);
            // Rests also advance the running duration, so the notes after them shift right.
            duration += note.getDuration();
        }
        measureTab.setTabPositions(chords);
    }

    /**
     * Needs at least one part with one measure. A sound tempo wins over a direction tempo, and 120
     * bpm is used when neither exists. Playback starts at that same tempo.
     */
    private void setTempo() {
        Measure measure = score.getParts().get(0).getMeasures().get(0);
        Tempo tempo = measure.getSound();
        if (tempo == null && measure.getDirection() != null) tempo = measure.getDirection().getTempo();
        int bpm = 120;
        if (tempo != null) bpm = tempo.getTempo();
        style.setTempo(bpm);
        style.setPlaybackTempo(style.getTempo());
    }

    /**
     * Sums the left-hand offsets. Without tablature this is 8+60+50 = 118; with tablature
     * pageWidth adds 80, giving 198.
     */
    private void computeRowWidth(SystemLayout systemLayout) {
        if (style.isTablature()) {
            systemLayout.setStartX(style.getTitleY() + style.getPageY()
                    + style.getPageWidth() + style.getBarX());
        } else {
            systemLayout.setStartX(style.getTitleY() + style.getPageY()
                    + style.getBarX());
        }
    }

    /**
     * Takes the first part, in score order, that has any measure whose clef sign is "TAB". The
     * inner break ends the scan of that part and the outer check ends the scan of the parts. If no
     * part matches, the default part is left as it was.
     */
    private void findTabStaff() {
        for (Part part : score.getParts()) {
            for (Measure measure : part.getMeasures()) {
                if (measure.getAttributes() != null) {
                    if (measure.getAttributes().getClef() != null) {
                        if ("TAB".equals(measure.getAttributes().getClef().getSign())) {
                            style.setDefaultPart(part);
                            break;
                        }
                    }
                }
            }
            if (style.getDefaultPart() != null) break;
        }
    }



    /**
     * Ensures measure layout and the score handoff happen only on the first onLayout; later size
     * changes do not lay the measures out again.
     */
    private boolean initialized;

    private void initOnce() {
        if (!initialized) {
            layoutMeasures();
            musicHead.setScore(score, style);
            musicFrame.setScore(score, style);
            musicNote.setScore(score, style);
            initialized = true;
        }
    }


    /**
     * Leaves the renderer unset when there is no usable default part. The time signature is read
     * from the first measure of the first part, not from the default part, and that measure's
     * attributes must exist. In 4/4, beatUnits becomes 16.
     */
    private void setupRowLayout() {
        if (style.getDefaultPart() == null ||
                style.getDefaultPart().getMeasures() == null) return;

        SystemLayout rowLayout = new SystemLayout();

        TimeSignature time = score.getParts().get(0).getMeasures().get(0)
                .getAttributes().getTime();
        rowLayout.setBeatUnits(time.getBeats() * time.getBeatType());
        rowLayout.setBeats(time.getBeats());
        rowLayout.setBeatType(time.getBeatType());

        rowLayout.setMeasuresPerRow(1);

        layoutSections(rowLayout);
        computeRowWidth(rowLayout);
        rowLayout.setMeasureCount(style.getDefaultPart().getMeasures().size());

        // Ceiling division over measures per row; with one measure per row, 10 measures give 10
        // rows, each marginTop tall.
        int rows = (int) Math.ceil(1f * style.getDefaultPart().getMeasures().size() / rowLayout.getMeasuresPerRow());
        rowLayout.setRowCount(rows);
        rowLayout.setTotalHeight(rowLayout.getMarginTop() * rows);

        style.setRenderer(rowLayout);
    }

    /**
     * Uses getMeasuredWidth, so it depends on a completed measure pass. Cell width is (viewWidth -
     * startX - titleY) / measuresPerRow; for example, (1080 - 118 - 8) / 1 = 954.
     */
    private void layoutMeasures() {


        style.setViewWidth(getMeasuredWidth());

        SystemLayout rowLayout = style.getRenderer();
        if (rowLayout == null) return;

        rowLayout.setCellWidth((style.getViewWidth() - rowLayout.getStartX()
                - style.getTitleY()) / rowLayout.getMeasuresPerRow());

        RectF pageBounds = new RectF();
        pageBounds.left = style.getTitleY();
        pageBounds.top = style.getHeaderHeight();
        // The page keeps a titleY margin on both sides and starts below the header height.
        pageBounds.right = ((style.getViewWidth()) - (style.getTitleY()));
        pageBounds.bottom = pageBounds.top + (rowLayout.getMarginTop() * rowLayout.getRowCount());
        rowLayout.setBounds(pageBounds);

        // create rows
        List<RectF> rows = new ArrayList<>();
        for (int i = 0; i < rowLayout.getRowCount(); i++) {
            RectF row = new RectF();
            row.left = pageBounds.left;
            row.top = pageBounds.top + (i * rowLayout.getMarginTop());
            row.right = pageBounds.right;
            row.bottom = row.top + rowLayout.getMarginTop();
            rows.add(row);
        }
        rowLayout.setRowBounds(rows);

        List<TabMeasure> measures = new ArrayList<>();
        Measure measure;
        RectF measureBounds;
        TabMeasure measureTab;

        int count = style.getDefaultPart().getMeasures().size();
        // Carries divisions forward: a measure with none inherits the last value seen, starting at
        // 4. A measure without attributes gets a fresh AttributesParser, so placeNotes always
        // finds attributes. Both changes write into the score model.
        int divisions = 4;
        for (int i = 0; i < count; i++) {
            measure = style.getDefaultPart().getMeasures().get(i);
            if (measure.getAttributes() == null)
                measure.setAttributes(new AttributesParser());
            if (measure.getAttributes().getDivisions() == 0) {
                measure.getAttributes().setDivisions(divisions);
            } else {
                divisions = measure.getAttributes().getDivisions();
            }

            measureTab = new TabMeasure();

            measureBounds = new RectF();
            // The column is i % measuresPerRow and the row is ceil((i+1)/measuresPerRow); with one
            // measure per row, i = 3 gives column 0 and row 4, so top = page top + 3 * marginTop.
            measureBounds.left = rowLayout.getStartX()
                    + (rowLayout.getCellWidth() *
                    (i % rowLayout.getMeasuresPerRow()));
            measureBounds.right = (measureBounds.left + rowLayout.getCellWidth());
            int mod = (int) Math.ceil(1f * (i + 1) / rowLayout.getMeasuresPerRow());
            measureBounds.top = pageBounds.top + (mod - 1) * rowLayout.getMarginTop();
            measureBounds.bottom = measureBounds.top + rowLayout.getMarginTop();
            measureTab.setBounds(measureBounds);
            // Stores beats times beat type, not the measure's position; placeNotes uses it as the
            // offset denominator.
            measureTab.setMeasureIndex(rowLayout.getBeatUnits());
            measureTab.setLineCount(rowLayout.getBeatType());
            // Measure i starts at progress i/count; the first measure keeps TabMeasure's initial
            // value.
            if (i != 0) {
                measureTab.setStartProgress(1f * i / count);
            }

            placeNotes(measure, measureTab, rowLayout);

            measures.add(measureTab);
        }
        rowLayout.setMeasures(measures);
    }

    /**
     * Needs findViews and applyStyle to have run first, because it uses the found views and passes
     * style to scoreMain.
     */
    private void bindListeners() {

        loopSelectMask.setOnTouchEventListener(this);

        scoreMain.setiScoreListener(this);

        loopSelect.setiScore(scoreMain);
        scoreMain.setScore(score, style);
    }

    private void findViews() {
        loopSelectMask = findViewById(R.id.ll_loop_select_mask);
        loopSelect = findViewById(R.id.ll_loop_select);
        scoreMain = findViewById(R.id.ll_score_main);
        progress = findViewById(R.id.ll_progress);
        musicHead = findViewById(R.id.ll_music_head);
        musicFrame = findViewById(R.id.ll_music_frame);
        musicNote = findViewById(R.id.ll_music_score);

    }


    /**
     * The order is fixed: style first, then the views, then wiring that needs both.
     */
    public void setScore(ScoreRoot scoreRoot) {
        this.score = scoreRoot;
        applyStyle();
        findViews();
        bindListeners();

    }


    /**
     * Forwards touches from the mask to the loop selector; the returned value reports whether
     * loopSelect consumed the event.
     */
    @Override
    public boolean onLoopTouch(MotionEvent e) {
        return loopSelect.handleTouch(e);
    }

    /**
     * Places children by their class rather than by RelativeLayout rules. The score scroll area
     * and the mask fill the space between the top toolbar plus progress bar and the bottom
     * toolbar, and that height is published for the score view. The countdown gets a 200-pixel
     * square in the centre, and the overlay panels cover the whole view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l, height = b - t;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof ScoreScrollView || child instanceof ACCLoopSelectMaskLinearLayout) {
                child.layout(0, ACCProgressLinearLayout.viewHeight + TopToolbarLinearLayout.viewHeight,
                        width, height - HoneyCombToolbarLinearLayout.toolbarHeight);
                ACCScoreMainLinearLayout.viewHeight = height - HoneyCombToolbarLinearLayout.toolbarHeight -
                        (ACCProgressLinearLayout.viewHeight + TopToolbarLinearLayout.viewHeight);

            } else if (child instanceof HoneyCombToolbarLinearLayout) {
                child.layout(0, height - HoneyCombToolbarLinearLayout.toolbarHeight, width, height);
            } else if (child instanceof ACCCountdownView) {
                int x = width / 2 - 100;
                int y = height / 2 - 100;
                child.layout(x, y, x + 200, y + 200);
            } else if (child instanceof ACCProgressLinearLayout) {
                child.layout(0, TopToolbarLinearLayout.viewHeight, width,
                        TopToolbarLinearLayout.viewHeight + ACCProgressLinearLayout.viewHeight);
            } else if (child instanceof TopToolbarLinearLayout) {
                child.layout(0, 0, width, TopToolbarLinearLayout.viewHeight);
            } else if (child instanceof TempoControlLinearLayout) {
                child.layout(0, 0, width, height);
                // The tempo control receives the full layout height as its default padding.
                TempoControlLinearLayout.defaultPadding = height;
            } else if (child instanceof ToolSelectLinearLayout) {
                child.layout(0, 0, width, height);
            } else if (child instanceof SettingLinearLayout) {
                child.layout(0, 0, width, height);
            }
        }
        // Runs after the children are positioned, so the measured width is available to
        // layoutMeasures.
        initOnce();
    }
}
