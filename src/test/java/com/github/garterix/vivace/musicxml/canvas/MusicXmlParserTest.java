/*
 * Parses the MusicXML score bundled in assets, plus small inline documents, through
 * MusicXmlParser, and checks the model it builds. The checks cover the title, the part list and
 * MIDI volume, the measure attributes, tuning, tempo and harmonies, and each note's pitch, type
 * and tab string and fret. Inline cases show how fractional tempo, composite beats, decimal alter
 * and an unnumbered beam come out. Truncated input, the wrong root element, a non-numeric fret and
 * a missing path must each end in IOException.
 */
package com.github.garterix.vivace.musicxml.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.github.garterix.vivace.musicxml.model.AttributesParser;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bundled MusicXML score parses into the model; unreadable files fail with IOException. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicXmlParserTest {

    /**
     * The path is relative to the working directory of the test run, so tests must run from the
     * module directory.
     */
    private static final File TEST_XML = new File("src/main/assets/xml/TEST.xml");

    @Test
    public void tabScoreParsesFromBarePathAndFileUri() throws IOException {
        ScoreParser parser = new MusicXmlParser();
        // A bare absolute path (no scheme) and a file: URI must both reach the same file; the
        // file: form is only checked for its two parts.
        ScoreRoot score = parser.parse(Uri.parse(TEST_XML.getAbsolutePath()));
        assertEquals(2, parser.parse(Uri.fromFile(TEST_XML)).getParts().size());

        assertEquals("TEST", score.getTitle());
        // Index 1 is the second score-part, the tab staff; index 0 carries the MIDI instrument
        // checked below.
        assertEquals("Guitar TAB", score.getPartList().getScoreParts().get(1).getPartName());
        // MuseScore writes decimal volumes
        assertEquals(78, score.getPartList().getScoreParts().get(0).getMidiInstruments().get(0).getVolume());

        // Part 1 is the tab part, which has four measures.
        Part tab = score.getParts().get(1);
        assertEquals(4, tab.getMeasures().size());
        Measure first = tab.getMeasures().get(0);
        AttributesParser attributes = first.getAttributes();
        assertEquals("TAB", attributes.getClef().getSign());
        assertEquals(0, attributes.getKey().getFifths());
        assertEquals("major", attributes.getKey().getMode());
        assertEquals(4, attributes.getTime().getBeats());
        // There is one staff tuning per guitar string, and the first is the low E2.
        assertEquals(6, attributes.getStaffDetails().getStaffTunings().size());
        assertEquals("E", attributes.getStaffDetails().getStaffTunings().get(0).getStep());
        assertEquals(2, attributes.getStaffDetails().getStaffTunings().get(0).getOctave());
        assertEquals(90, first.getDirection().getTempo().getBpm());
        assertEquals("C", first.getHarmonies().get(0).getRoot().getStep());

        assertEquals(4, first.getNotes().size());
        Note note = first.getNotes().get(0);
        assertEquals("C", note.getPitch().getStep());
        assertEquals(3, note.getPitch().getOctave());
        assertEquals("quarter", note.getNoteType());
        // String 5, fret 3 agrees with the pitch C3 in standard tuning: the A2 string plus three
        // semitones.
        assertEquals(5, note.getNotations().getTechnical().getString());
        assertEquals(3, note.getNotations().getTechnical().getFret());
        assertEquals("whole", tab.getMeasures().get(3).getNotes().get(0).getNoteType());
    }

    @Test
    public void aDynamicsSoundKeepsTheMeasureTempo() throws IOException {
        // The first direction sets tempo 92.5 and the second carries only dynamics, so the later
        // sound element must not wipe out the tempo.
        String xml = "<score-partwise><part id=\"P1\"><measure>"
                + "<direction><sound tempo=\"92.5\"/></direction>"
                + "<direction><direction-type><dynamics><mf/></dynamics></direction-type>"
                + "<sound dynamics=\"88.89\"/></direction></measure></part></score-partwise>";
        ScoreRoot score = new MusicXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // 92.5 becomes 92, so a fractional tempo is truncated toward zero, not rounded.
        assertEquals(92, score.getParts().get(0).getMeasures().get(0).getDirection().getTempo().getBpm());
    }

    @Test
    public void unnumberedBeamAndSlideCompositeBeatsAndDecimalAlterParse() throws IOException {
        // Beats "3+2" must sum to 5, alter "-1.0" must become the integer -1, and a beam with no
        // number attribute must default to 1.
        String xml = "<score-partwise><part id=\"P1\"><measure>"
                + "<attributes><time><beats>3+2</beats><beat-type>8</beat-type></time></attributes>"
                + "<note><pitch><step>B</step><alter>-1.0</alter><octave>3</octave></pitch>"
                + "<beam>begin</beam><notations><slide type=\"start\"/></notations></note>"
                + "</measure></part></score-partwise>";
        ScoreRoot score = new MusicXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Measure measure = score.getParts().get(0).getMeasures().get(0);
        assertEquals(5, measure.getAttributes().getTime().getBeats());
        Note note = measure.getNotes().get(0);
        assertEquals(-1, note.getPitch().getAlter());
        assertEquals(1, note.getBeams().get(0).getNumber());
        assertEquals("start", note.getNotations().getSlide().getType());
    }

    @Test
    public void brokenFilesFailWithIOException() {
        // The %s stands for the fret text, so a non-numeric value can be injected inside an
        // otherwise valid document.
        String notes = "<score-partwise><part id=\"P1\"><measure><note><notations><technical>"
                + "<fret>%s</fret></technical></notations></note></measure></part></score-partwise>";
        // The cases are: a document cut off mid-measure, a score-timewise root, and a fret of "x".
        String[] broken = {
                "<score-partwise><part id=\"P1\"><measure>",            // cut off
                "<score-timewise><part id=\"P1\"/></score-timewise>",  // other root
                String.format(notes, "x"),                              // no number
        };
        for (String xml : broken) {
            try {
                new MusicXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
                fail("parsed: " + xml);
            } catch (IOException expected) {
                // A non-null cause shows the parser wraps the underlying parse or number error
                // instead of throwing a bare IOException.
                assertTrue(expected.getCause() != null);
            }
        }
        try {
            // For a missing file only the exception type is checked, not its cause.
            new MusicXmlParser().parse(Uri.parse("/no/such/score.xml"));
            fail();
        } catch (IOException expected) {
        }
    }
}
