package com.github.garterix.vivace.musicxml.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.b.preferences.PreferenceStore;
import com.github.garterix.vivace.musicxml.canvas.MusicXmlParser;
import com.github.garterix.vivace.musicxml.model.AttributesParser;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.TrackSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The painters of the score on screen draw a parsed score from the geometry the score view sets:
 * header, staff and TAB lines, fret numbers, notes and numbered notation, chosen by the notation
 * flags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScorePaintersTest {

    private static final int WIDTH = 1080;

    private ScoreRoot score;

    @Before
    public void parse() throws Exception {
        score = new MusicXmlParser().parse(Uri.parse(new File("src/main/assets/xml/TEST.xml").getAbsolutePath()));
    }

    /** The score view's settings at the middle size: staff bands, metrics, one measure a row. */
    private TabStaffLayout layOut(boolean staff, boolean tab, boolean numbered) {
        Application app = RuntimeEnvironment.getApplication();
        TabStaffLayout config = new TabStaffLayout();
        config.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/guitarpro-android.ttf"));
        config.setPaint(new Paint());
        config.setNoteColor(Color.BLACK);
        config.setLineColor(Color.BLACK);
        TrackSettings settings = new TrackSettings();
        settings.setPreferences(new PreferenceStore(app));
        settings.setFlag8(numbered);
        config.setNotationEngine(settings);
        config.setTempo(90);
        config.setPlaybackTempo(90);
        config.setScore(score);
        config.setDefaultPart(score.getParts().get(1));
        config.setCurrentPart(score.getParts().get(0));
        config.setTablature(staff);
        config.setPercussion(tab);
        config.setShowStems(numbered);
        config.setHasBeams(true);
        config.setShowBarlines(true);
        config.setCursorX(48); config.setCursorY(24); config.setTitleY(8); config.setTitleX(24);
        config.setSubtitleX(64); config.setSubtitleY(160); config.setFontSize(20); config.setRestsSpacing(70);
        config.setPageX(280); config.setPageY(staff ? 60 : 40); config.setPageWidth(80); config.setBarX(50);
        config.setBeatX(1.76f); config.setScale(22); config.setNoteHeight(22); config.setLineWidth(80);
        config.setMeasureWidth(16); config.setRowHeight(-16); config.setGapX(20); config.setTopMargin(18);
        config.setBottomMargin(95); config.setOrnamentX(16); config.setOrnamentY(40); config.setSlurOffset(16);
        config.setLeftMargin(25); config.setRightMargin(14); config.setPadding(1.76f); config.setTieY(156);
        config.setLineH(20); config.setStaffY(80); config.setAccidentalX(80); config.setTabX(100);
        config.setFretX(40); config.setNoteX(26); config.setStringGap(130); config.setClefX(40);
        config.setBeamY(20); config.setStemX(80); config.setTimeSigX(80); config.setTabY(234);
        config.setViewWidth(WIDTH);

        // Bands stacked from the top of a row, as the score view stacks them.
        SystemLayout renderer = new SystemLayout();
        config.setRenderer(renderer);
        float offset = 0;
        if (staff) {
            config.setNoteGap(offset);
            offset += config.getPageWidth() + config.getAccidentalX();
        }
        if (tab) {
            config.setChordX(offset);
            offset += config.getFretX() + config.getRestY();
            config.setTupletX(offset);
            offset += config.getStringGap() + config.getClefX();
        }
        if (numbered) {
            config.setDynamicX(offset);
            offset += config.getTabY() + config.getKeyX();
        }
        config.setArticulationX(offset);
        offset += config.getTabX();
        config.setBarY(staff ? config.getNoteGap() : config.getTupletX());
        config.setSystemY(tab ? config.getTupletX() + config.getStringGap() : config.getNoteGap() + config.getPageWidth());
        renderer.setMarginTop(offset + config.getTieY());
        renderer.setBeats(4);
        renderer.setBeatType(4);
        renderer.setStaffCount(1);
        renderer.setStartX(config.getTitleY() + config.getPageY() + config.getBarX() + (staff ? 0 : config.getOrnamentX()));
        Part part = config.getDefaultPart();
        int count = part.getMeasures().size();
        renderer.setMeasureCount(count);
        renderer.setRowCount(count);
        renderer.setCellWidth(WIDTH - renderer.getStartX() - 2 * config.getTitleY());
        RectF bounds = new RectF(config.getTitleY(), config.getHeaderHeight(), WIDTH - config.getTitleY(),
                config.getHeaderHeight() + count * renderer.getMarginTop());
        renderer.setBounds(bounds);
        renderer.setTotalHeight(bounds.bottom);
        List<RectF> rows = new ArrayList<>();
        List<TabMeasure> measures = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RectF row = new RectF(bounds.left, bounds.top + i * renderer.getMarginTop(), bounds.right,
                    bounds.top + (i + 1) * renderer.getMarginTop());
            rows.add(row);
            TabMeasure measure = new TabMeasure();
            measure.setBounds(new RectF(renderer.getStartX(), row.top, renderer.getStartX() + renderer.getCellWidth(), row.bottom));
            measure.setFretOffset(4);
            measure.setLineCount(4);
            measure.setNumbered(i == 0);
            measure.setStaffRef(i);
            measure.setLeft(i * 1f / count);
            measure.setRight((i + 1f) / count);
            measure.setTabPositions(positions(part.getMeasures().get(i), measure, config, true));
            measure.setTies(positions(config.getCurrentPart().getMeasures().get(i), measure, config, false));
            measures.add(measure);
        }
        renderer.setRowBounds(rows);
        renderer.setMeasures(measures);
        config.initTabKey(true);
        return config;
    }

    /** One fingering a sounding note, placed by its start in the measure (divisions 1, 4/4). */
    private List<ChordFingering> positions(Measure measure, TabMeasure tabMeasure, TabStaffLayout config, boolean tab) {
        List<ChordFingering> fingerings = new ArrayList<>();
        if (measure.getAttributes() == null) {
            measure.setAttributes(new AttributesParser());
            measure.getAttributes().setDivisions(1);
        }
        float left = tabMeasure.getBounds().left + config.getMeasureWidth();
        float cell = tabMeasure.getBounds().width() - 2 * config.getMeasureWidth();
        int ticks = 0;
        for (int i = 0; i < measure.getNotes().size(); i++) {
            Note note = measure.getNotes().get(i);
            if (note.isChord()) {
                continue;
            }
            ChordFingering fingering = new ChordFingering();
            fingering.setXOffset(left + ticks / 4f * cell);
            fingering.setFingerCount(note.getDuration());
            fingering.setNoteIndex(i);
            fingering.setPositionIndex(fingerings.size());
            fingerings.add(fingering);
            ticks += note.getDuration();
        }
        return fingerings;
    }

    @Test
    public void parsedScorePaintsHeaderLinesFretNumbersAndNotes() {
        TabStaffLayout config = layOut(true, true, false);

        Bitmap header = Bitmap.createBitmap(WIDTH, (int) config.getHeaderHeight(), Bitmap.Config.ARGB_8888);
        TuningInfoLine head = new TuningInfoLine();
        head.initialize(score, config);
        head.draw(new Canvas(header));
        assertTrue("title, key and tempo are drawn", inked(header, 0, header.getHeight()) > 500);

        Bitmap frame = paint(config, true, false);
        TabMeasure first = config.getRenderer().getMeasures().get(0);
        // Five staff lines and six TAB lines cross the first measure between its first two notes.
        int x = (int) (first.getNotes().get(0).getXOffset() + first.getNotes().get(1).getXOffset()) / 2;
        int rows = 0;
        for (int y = (int) first.getBounds().top - 2; y < first.getBounds().bottom - 2; y++) {
            if (Color.red(frame.getPixel(x, y)) < 128 && Color.red(frame.getPixel(x, y - 1)) >= 128) {
                rows++;
            }
        }
        assertEquals(11, rows);

        // Every note of the TAB part gets a fret number at its place, in the TAB band.
        Bitmap notes = paint(config, false, true);
        float tabTop = first.getBounds().top + config.getTupletX();
        assertEquals(4, first.getNotes().size());
        for (ChordFingering note : first.getNotes()) {
            assertTrue(inkedBox(notes, (int) note.getXOffset() - 8, (int) tabTop, (int) note.getXOffset() + 8,
                    (int) (tabTop + config.getStringGap())) > 10);
        }
        assertTrue("later notes lie further right",
                first.getNotes().get(3).getXOffset() > first.getNotes().get(0).getXOffset());
    }

    @Test
    public void notationSwitchChangesWhatIsDrawn() throws Exception {
        Bitmap staffOnly = paint(layOut(true, false, false), true, true);
        Bitmap tabOnly = paint(layOut(false, true, false), true, true);
        Bitmap both = paint(layOut(true, true, false), true, true);
        assertFalse(staffOnly.sameAs(tabOnly));
        assertTrue(inked(both, 0, both.getHeight()) > inked(staffOnly, 0, staffOnly.getHeight()));
        assertTrue(inked(both, 0, both.getHeight()) > inked(tabOnly, 0, tabOnly.getHeight()));

        // Numbered notation is drawn for a melody part in its own band below the staves.
        String xml = new String(Files.readAllBytes(new File("src/main/assets/xml/TEST.xml").toPath()), StandardCharsets.UTF_8);
        score = new MusicXmlParser().parse(new ByteArrayInputStream(
                xml.replaceFirst("pluck.guitar.acoustic", "wind.flutes.flute").getBytes(StandardCharsets.UTF_8)));
        TabStaffLayout numbered = layOut(true, true, true);
        RectF row = numbered.getRenderer().getMeasures().get(0).getBounds();
        int bandTop = (int) (row.top + numbered.getDynamicX());
        int bandBottom = (int) (row.top + numbered.getArticulationX());
        assertTrue(inked(paint(numbered, false, true), bandTop, bandBottom) > 50);
        assertEquals(0, inked(paint(layOut(true, true, false), false, true), bandTop, bandBottom));
    }

    @Test
    public void chordBoxesAreLookedUpByName() {
        assertTrue(ChordDiagram.lookupChordShape("D minor").startsWith("Dm|"));
        assertNull(ChordDiagram.lookupChordShape("H major"));

        // An open chord has no fret offset: its dots sit on the written frets.
        ChordDiagram chord = new ChordDiagram();
        chord.setBounds(new RectF(0, 0, 100, 120));
        chord.setChordByName("C major", layOut(true, true, false));
        assertTrue(chord.matches(3, 5));
        assertFalse(chord.matches(2, 5));
    }

    /** The frame (lines, clefs, time signature) and/or the note layers, on white. */
    private Bitmap paint(TabStaffLayout config, boolean withFrame, boolean withNotes) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, (int) config.getRenderer().getTotalHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (withFrame) {
            TabRenderer frame = new TabRenderer();
            frame.init(score, config);
            frame.draw(canvas);
        }
        if (withNotes) {
            SystemLayers notes = new SystemLayers();
            notes.setup(score, config);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            notes.draw(canvas, paint);
        }
        return bitmap;
    }

    private static int inked(Bitmap bitmap, int top, int bottom) {
        return inkedBox(bitmap, 0, top, bitmap.getWidth(), bottom);
    }

    private static int inkedBox(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = Math.max(0, top); y < Math.min(bottom, bitmap.getHeight()); y++) {
            for (int x = Math.max(0, left); x < Math.min(right, bitmap.getWidth()); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 0 && Color.red(pixel) < 128) {
                    count++;
                }
            }
        }
        return count;
    }
}
