/*
 * Parses MusicXML with MusicXmlParser and imports the resulting ScoreRoot with MusicXmlImporter
 * and a new SongFactory. The first test checks the bundled score's tracks, channel program and
 * parameter, and its header numbers, tempo, time signature and start ticks. It also checks the
 * first tab measure's beats and first note. The second test writes a minimal score whose two parts
 * have no MIDI instrument data, one pitched and one percussion, and expects each to import with
 * one note.
 */
package org.qualezo.tuxguitar.musicxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.github.garterix.vivace.musicxml.canvas.MusicXmlParser;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.qualezo.tuxguitar.song.factory.SongFactory;
import org.qualezo.tuxguitar.song.models.Beat;
import org.qualezo.tuxguitar.song.models.MeasureHeader;
import org.qualezo.tuxguitar.song.models.Song;
import org.qualezo.tuxguitar.song.models.TabNote;
import org.qualezo.tuxguitar.song.models.Track;
import org.qualezo.tuxguitar.song.models.TrackMeasure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bundled score (two guitar parts, four 4/4 measures at 90 bpm) imported into a song. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicXmlImporterTest {

    /**
     * A fresh folder for each test, deleted afterwards, to hold the written score file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Song importTestScore() throws Exception {
        // The path is relative, so the test must run with the module folder as its working
        // directory.
        ScoreRoot score = new MusicXmlParser().parse(Uri.fromFile(new File("src/main/assets/xml/TEST.xml")));
        return new MusicXmlImporter(score, new SongFactory()).importSong();
    }

    @Test
    public void importGivesTracksHeadersAndBeatsWithNotes() throws Exception {
        Song song = importTestScore();

        assertEquals(2, song.countTracks());
        // MusicXML programs count from 1, MIDI's from 0
        assertEquals(24, song.getChannel(song.getTrack(1).getChannelId()).getProgram());
        // the part's MIDI channel goes with it
        assertEquals("2", song.getChannel(song.getTrack(1).getChannelId()).getParameters().get(0).getValue());
        assertEquals(4, song.countMeasureHeaders());
        for (int i = 0; i < 4; i++) {
            MeasureHeader header = song.getMeasureHeader(i);
            assertEquals(i + 1, header.getNumber());
            assertEquals(90, header.getTempo().getValue());
            assertEquals(4, header.getTimeSignature().getNumerator());
            assertEquals(4, header.getTimeSignature().getDenominator().getValue());
            // Measures follow each other every 3840 ticks, four 960-tick quarters, starting at
            // tick 960 rather than 0. For example, the third header (i = 2) starts at 960 + 7680 =
            // 8640.
            assertEquals(960 + i * 3840L, header.getStart());
        }

        Track tab = song.getTrack(1);
        assertEquals(6, tab.getStrings().size());
        TrackMeasure first = tab.getMeasure(0);
        assertEquals(4, first.countBeats());
        for (int i = 0; i < 4; i++) {
            Beat beat = first.getBeat(i);
            // One quarter per beat in the first measure, at ticks 960, 1920, 2880 and 3840, with
            // one note on each beat.
            assertEquals(960 + i * 960L, beat.getStart());
            assertEquals(1, beat.getVoice(0).getNotes().size());
        }
        // the tab's first note: C3 on the fifth string, third fret
        TabNote note = first.getBeat(0).getVoice(0).getNotes().get(0);
        assertEquals(5, note.getString());
        assertEquals(3, note.getValue());
    }

    @Test
    public void partsWithoutMidiInstrumentsImport() throws Exception {
        // Template for a one-measure part. The first %s is the clef sign and the second the note's
        // pitch or unpitched content. With divisions 1, duration 4 fills the 4/4 measure as a
        // whole note.
        String measure = "<measure number=\"1\"><attributes><divisions>1</divisions><time><beats>4</beats>"
                + "<beat-type>4</beat-type></time><clef><sign>%s</sign></clef></attributes>"
                + "<note>%s<duration>4</duration><voice>1</voice><type>whole</type></note></measure>";
        File file = folder.newFile("plain.xml");
        // The flute part lists no score instrument at all. The drum part lists two score
        // instruments with no MIDI instrument data, and its one note refers to the first of them.
        Files.write(file.toPath(), ("<score-partwise version=\"3.1\"><identification><creator type=\"composer\">Ann</creator></identification><part-list>"
                + "<score-part id=\"P1\"><part-name>Flute</part-name></score-part>"
                + "<score-part id=\"P2\"><part-name>Drums</part-name>"
                + "<score-instrument id=\"P2-I36\"><instrument-name>Bass Drum</instrument-name></score-instrument>"
                + "<score-instrument id=\"P2-I39\"><instrument-name>Snare</instrument-name></score-instrument>"
                + "</score-part></part-list>"
                + "<part id=\"P1\">" + String.format(measure, "G", "<pitch><step>C</step><octave>5</octave></pitch>") + "</part>"
                + "<part id=\"P2\">" + String.format(measure, "percussion",
                        "<unpitched><display-step>F</display-step><display-octave>4</display-octave></unpitched>"
                        + "<instrument id=\"P2-I36\"/>") + "</part>"
                + "</score-partwise>").getBytes(StandardCharsets.UTF_8));
        ScoreRoot score = new MusicXmlParser().parse(Uri.fromFile(file));

        Song song = new MusicXmlImporter(score, new SongFactory()).importSong();

        assertEquals(2, song.countTracks());
        // The part with the percussion clef and the unpitched note must get a percussion channel.
        assertTrue(song.getChannel(song.getTrack(1).getChannelId()).isPercussionChannel());
        for (int i = 0; i < 2; i++) {
            // The pitched C5 and the unpitched note must each become one note on the first beat.
            assertEquals(1, song.getTrack(i).getMeasure(0).getBeat(0).getVoice(0).getNotes().size());
        }
    }
}
