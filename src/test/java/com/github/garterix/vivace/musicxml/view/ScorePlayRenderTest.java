/*
 * Mounts the acc_music layout in a Robolectric activity with native graphics, feeds it a parsed
 * MusicXML score, and checks both the computed layout and the drawn pixels. Every test starts from
 * TEST.xml, either as the file itself or as a text-edited copy written to a temporary file, and
 * the mount helpers parse it, set it on the view and lay it out at a fixed 1080x1920. A score-type
 * change only shows up once setScoreType is followed by applyDefaultSizes, refreshScore and
 * layOut, in that order. scoreBitmap paints the whole ll_score view onto white and ink counts its
 * dark pixels. Recorder is a Canvas that logs note-head glyphs and lines so positions can be
 * compared with the layout.
 */
package com.github.garterix.vivace.musicxml.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.github.garterix.vivace.musicxml.canvas.MusicXmlParser;
import com.github.garterix.vivace.musicxml.font.Glyphs;
import com.github.garterix.vivace.musicxml.layout.ChordDiagram;
import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.layout.TabLine;
import com.ralleza.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * ScorePlay's root (acc_music) lays a parsed score out in rows of measures with notes placed
 * across them, its score layers paint it, and the score type set in the settings changes the
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScorePlayRenderTest {

    /**
     * Screen size used as EXACTLY measure specs in every layOut call; scoreBitmap keeps the width
     * but lets the score's height grow freely.
     */
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    @Test
    public void parsedScoreIsLaidOutInRowsAndPainted() throws Exception {
        ACCMusicRealRelativeLayout music = mount();
        TabStaffLayout config = ((ACCRealMusicTopLinearLayout) music.findViewById(R.id.ll_music_top)).getMusicConfig();

        // The renderer's measure list is read only after mount's layout pass; TEST.xml is expected
        // to yield four measures.
        List<TabMeasure> measures = config.getRenderer().getMeasures();
        assertEquals(4, measures.size());
        for (int i = 1; i < measures.size(); i++) {
            // One pixel of slack lets a row start on the previous row's bottom edge, or just above
            // it through rounding, and still count as lying below.
            assertTrue("one measure a row, each below the last",
                    measures.get(i).getBounds().top >= measures.get(i - 1).getBounds().bottom - 1);
        }
        List<ChordFingering> notes = measures.get(0).getNotes();
        assertEquals(4, notes.size());
        for (int i = 1; i < notes.size(); i++) {
            assertTrue(notes.get(i).getXOffset() > notes.get(i - 1).getXOffset());
        }
        // The last column must still fall inside the measure's right edge, so notes spread across
        // the measure without spilling over.
        assertTrue(notes.get(3).getXOffset() < measures.get(0).getBounds().right);

        // More than 5000 dark pixels tells a painted score apart from an empty white bitmap.
        assertTrue(ink(scoreBitmap(music)) > 5000);
    }

    @Test
    public void scoreTypeSettingChangesThePicture() throws Exception {
        ACCMusicRealRelativeLayout music = mount();
        TabStaffLayout config = ((ACCRealMusicTopLinearLayout) music.findViewById(R.id.ll_music_top)).getMusicConfig();

        // Score types 0, 1 and 2 are drawn one after another on the same mounted view and config.
        Bitmap[] pictures = new Bitmap[3];
        for (int mode = 0; mode < 3; mode++) {
            config.getNotationEngine().setScoreType(mode);
            // Sizes, score and layout are redone for each mode before drawing, so each bitmap
            // reflects only the mode just set.
            music.applyDefaultSizes();
            music.refreshScore();
            layOut(music);
            pictures[mode] = scoreBitmap(music);
        }
        // Bitmap.sameAs also returns false when the two bitmaps differ in height, so a change in
        // score height alone would pass this check.
        assertFalse(pictures[0].sameAs(pictures[1]));
        assertTrue("both staves draw more than either", ink(pictures[2]) > ink(pictures[0]));
        assertTrue(ink(pictures[2]) > ink(pictures[1]));
    }

    @Test
    public void chordBoxesAreLookedUpByName() throws Exception {
        // A known name gives a shape string that begins with the chord's short name and a bar; an
        // unknown name such as "H major" gives null.
        assertTrue(ChordDiagram.lookupChordShape("D minor").startsWith("Dm|"));
        assertNull(ChordDiagram.lookupChordShape("H major"));

        // An open chord has no fret offset: its dots sit on the written frets.
        ChordDiagram chord = new ChordDiagram();
        chord.setBounds(new RectF(0, 0, 100, 120));
        // setChordByName needs a TabStaffLayout, and the only way here to get one is to mount a
        // full view.
        chord.setChordByName("C major", ((ACCRealMusicTopLinearLayout) mount().findViewById(R.id.ll_music_top)).getMusicConfig());
        // matches takes a fret and then a string number, so C major must have a dot on string 5 at
        // fret 3 and none at fret 2.
        assertTrue(chord.matches(3, 5));
        assertFalse(chord.matches(2, 5));
    }

    @Test
    public void aMinorBoxPlaysItsOpenStrings() throws Exception {
        // An A minor harmony without a frame (TEST.xml bar 3) is looked up by name; its open
        // strings 1 and 5 are played at fret 0.
        ChordDiagram chord = new ChordDiagram();
        chord.setBounds(new RectF(0, 0, 100, 120));
        chord.setChordByName("A minor", ((ACCRealMusicTopLinearLayout) mount().findViewById(R.id.ll_music_top)).getMusicConfig());
        assertTrue(chord.matches(0, 5));
        assertTrue(chord.matches(0, 1));
        assertFalse(chord.matches(8, 1));
    }

    @Test
    public void graceNoteAfterTheLastNoteOfAMeasureIsDrawn() throws Exception {
        // a piano score (numbered notation is drawn for it) whose measures end with a grace eighth
        String grace = "<note><grace/><pitch><step>D</step><octave>4</octave></pitch><voice>1</voice><type>eighth</type>"
                + "<notations><technical><string>2</string><fret>3</fret></technical></notations></note>";
        // Both replacements act on every occurrence: the instrument becomes a piano, and a grace
        // eighth is added just before each closing measure tag, after that measure's last note.
        String xml = testXml()
                .replace("pluck.guitar.acoustic", "keyboard.piano").replace("</measure>", grace + "</measure>");
        ACCMusicRealRelativeLayout music = mount(xml);
        TabStaffLayout config = ((ACCRealMusicTopLinearLayout) music.findViewById(R.id.ll_music_top)).getMusicConfig();
        // Type 2 together with numbered notation is the combination that draws a grace note
        // trailing a measure.
        config.getNotationEngine().setScoreType(2);
        config.getNotationEngine().setShowNumberedNotation(true);
        music.applyDefaultSizes();
        music.refreshScore();
        layOut(music);

        assertTrue(ink(scoreBitmap(music)) > 5000);
        // Errors raised while drawing are reported as a toast, so having no toast at all means the
        // draw went through cleanly.
        assertNull("no drawing error toast", ShadowToast.getLatestToast());
    }

    @Test
    public void aShortClosingMeasureIsNoPickup() throws Exception {
        // the last bar holds a half note only, as a closing bar does; the first is full
        String xml = testXml()
                .replace("<duration>4</duration>", "<duration>2</duration>");
        TabStaffLayout config = ((ACCRealMusicTopLinearLayout) mount(xml).findViewById(R.id.ll_music_top)).getMusicConfig();

        assertFalse(config.getDefaultPart().getMeasures().get(0).isImplicit());
        assertFalse(config.getDefaultPart().getMeasures().get(3).isImplicit());
    }

    @Test
    public void staffMeasureWithADoubleSharpDrawsAllItsHeads() throws Exception {
        // Each quarter note gets a double-sharp accidental, so every head in the measure also
        // carries an extra glyph beside it.
        String xml = testXml().replace("<type>quarter</type>", "<type>quarter</type><accidental>double-sharp</accidental>");
        TabStaffLayout config = staffConfig(xml);
        Recorder canvas = drawStaffMeasure(config, 0);
        int heads = 0;
        for (float[] head : canvas.heads) {
            // Slot 1 holds the text size; normal heads are drawn at the line width, whereas grace
            // heads use two thirds of it, so this counts only the main heads.
            if (head[1] == config.getLineWidth()) heads++;
        }
        assertEquals(4, heads);
    }

    @Test
    public void staffGraceHeadsSitJustBeforeTheirOwnNote() throws Exception {
        // one grace eighth before every note: four separate grace groups a measure
        String grace = "<note><grace/><pitch><step>D</step><octave>3</octave></pitch><voice>1</voice><type>eighth</type></note>";
        // Every note tag, in both parts, gets a grace eighth inserted in front of it, so each note
        // has its own single-head grace group.
        TabStaffLayout config = staffConfig(testXml().replace("<note>", grace + "<note>"));
        Recorder canvas = drawStaffMeasure(config, 1);
        List<ChordFingering> columns = config.getRenderer().getMeasures().get(1).getNotes();
        List<Float> graceCentres = new ArrayList<>();
        for (float[] head : canvas.heads) {
            // Grace heads are picked out by their reduced text size of two thirds of the line
            // width.
            if (head[1] == config.getLineWidth() * 2 / 3) graceCentres.add(head[0]);
        }
        assertEquals(4, graceCentres.size());
        for (int i = 0; i < 4; i++) {
            // Each grace head's centre must sit exactly getNoteX to the left of its own column, to
            // within 0.01, rather than being grouped at the start of the measure.
            assertEquals(columns.get(i).getXOffset() - config.getNoteX(), graceCentres.get(i), 0.01f);
        }
    }

    @Test
    public void staffBracketOfAnUnbeamedTupletSpansItsNotes() throws Exception {
        // in the tab part, measure 2 opens with a duplet of two quarters, and the last three
        // quarters of measure 3 are a triplet
        String xml = tuplet(testXml(), "2", "<step>G</step>", "<step>D</step>", 2, 3);
        // Measure 2 of the tab part gets a 2:3 duplet running from its first G up to its first D,
        // and measure 3 a 3:2 triplet running from its first E to the end of the measure.
        TabStaffLayout config = staffConfig(tuplet(xml, "3", "<step>E</step>", "</measure>", 3, 2));
        for (int measureIndex = 1; measureIndex <= 2; measureIndex++) {
            Recorder canvas = drawStaffMeasure(config, measureIndex);
            TabMeasure measure = config.getRenderer().getMeasures().get(measureIndex);
            // Expected bracket height: the measure top, plus the note gap, plus the four line
            // spacings of the staff, plus another one and a half line heights.
            float bracketY = measure.getBounds().top + config.getNoteGap() + 4 * config.getLineH() + config.getLineH() * 1.5f;
            float left = Float.MAX_VALUE;
            for (float[] line : canvas.lines) {
                // Only horizontal lines lying at the bracket height are kept, and the leftmost
                // endpoint among them is taken as the bracket's start.
                if (Math.abs(line[1] - bracketY) < 0.01f && Math.abs(line[3] - bracketY) < 0.01f) left = Math.min(left, Math.min(line[0], line[2]));
            }
            // The duplet opens measure index 1 at note 0, while the triplet in measure index 2
            // begins at note 1, after a quarter that is not part of it.
            int first = measureIndex == 1 ? 0 : 1;
            assertTrue("the bracket starts at the tuplet's first note", left <= measure.getNotes().get(first).getXOffset());
            // For the triplet the bracket must also begin to the right of the note before it, so
            // it does not stretch over a note outside the tuplet.
            assertTrue(first == 0 || left > measure.getNotes().get(first - 1).getXOffset());
        }
    }

    /** Marks the quarters of the tab part's measure from the note with from up to until as an actual:normal tuplet. */
    private static String tuplet(String xml, String measure, String from, String until, int actual, int normal) {
        // The three nested indexOf calls find part P2, then the numbered measure inside it, then
        // the first from after that, so only that part's measure is edited.
        int start = xml.indexOf(from, xml.indexOf("<measure number=\"" + measure + "\">", xml.indexOf("<part id=\"P2\">")));
        // The search for until begins after from's text, so an until equal to from cannot match at
        // the start position itself.
        int end = xml.indexOf(until, start + from.length());
        // A time-modification is added only to the quarters between start and end; everything
        // outside that slice is copied unchanged.
        return xml.substring(0, start) + xml.substring(start, end).replace("<type>quarter</type>", "<type>quarter</type><time-modification><actual-notes>"
                + actual + "</actual-notes><normal-notes>" + normal + "</normal-notes></time-modification>") + xml.substring(end);
    }

    private static String testXml() throws Exception {
        // The path is relative, so the tests have to run with the module directory as the working
        // directory.
        return new String(Files.readAllBytes(new File("src/main/assets/xml/TEST.xml").toPath()), StandardCharsets.UTF_8);
    }

    /** The score's layout in staff notation (score type 0). */
    private static TabStaffLayout staffConfig(String xml) throws Exception {
        ACCMusicRealRelativeLayout music = mount(xml);
        TabStaffLayout config = ((ACCRealMusicTopLinearLayout) music.findViewById(R.id.ll_music_top)).getMusicConfig();
        config.getNotationEngine().setScoreType(0);
        music.applyDefaultSizes();
        music.refreshScore();
        layOut(music);
        return config;
    }

    /** Draws one measure of the staff as its layer does, keeping what is drawn. */
    private static Recorder drawStaffMeasure(TabStaffLayout config, int measureIndex) {
        TabLine line = new TabLine();
        // The TabLine is set up for one measure of the default part using the current layout, then
        // drawn to the recorder the same way the layer draws it.
        line.init(config.getDefaultPart(), config, measureIndex);
        Recorder canvas = new Recorder();
        line.draw(canvas, new Paint());
        return canvas;
    }

    /** Keeps the black note heads (centre x, text size) and the lines drawn on it. */
    private static class Recorder extends Canvas {
        final List<float[]> heads = new ArrayList<>();
        final List<float[]> lines = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // The x passed to drawText is the glyph's left edge, so half the measured width is
            // added to get the head's centre.
            if (Glyphs.NOTEHEAD_BLACK.equals(text)) heads.add(new float[]{x + paint.measureText(text) / 2, paint.getTextSize()});
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(new float[]{startX, startY, stopX, stopY});
            super.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

    private static ACCMusicRealRelativeLayout mount() throws Exception {
        return mount(new File("src/main/assets/xml/TEST.xml"));
    }

    /** Mounts a score given as MusicXML text. */
    private static ACCMusicRealRelativeLayout mount(String xml) throws Exception {
        // The parser takes a file path, so edited XML is written to a temporary file first; it is
        // removed when the JVM exits.
        File file = File.createTempFile("score", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return mount(file);
    }

    private static ACCMusicRealRelativeLayout mount(File xml) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ACCMusicRealRelativeLayout music = (ACCMusicRealRelativeLayout)
                LayoutInflater.from(activity).inflate(R.layout.acc_music, null);
        // The Uri is built from a bare absolute path that has no scheme.
        ScoreRoot score = new MusicXmlParser().parse(Uri.parse(xml.getAbsolutePath()));
        music.setScore(score);
        activity.setContentView(music);
        // Laid out once here so every test can read measures and notes directly after mounting.
        layOut(music);
        return music;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, HEIGHT);
    }

    /** The whole score (head, frame, note layers), not just the part on screen. */
    private static Bitmap scoreBitmap(ACCMusicRealRelativeLayout music) {
        View score = music.findViewById(R.id.ll_score);
        // An UNSPECIFIED height lets the score measure its full length instead of being cut to the
        // screen height.
        score.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        score.layout(0, 0, WIDTH, score.getMeasuredHeight());
        // Height is clamped to at least 1, because createBitmap rejects a height of zero.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, Math.max(1, score.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        score.draw(canvas);
        return bitmap;
    }

    private static int ink(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A pixel counts as ink when its red channel is below 128; on the white background
                // this picks up dark strokes and blue ones alike.
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    count++;
                }
            }
        }
        return count;
    }
}
