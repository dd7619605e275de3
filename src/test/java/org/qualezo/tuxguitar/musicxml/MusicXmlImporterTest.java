package org.qualezo.tuxguitar.musicxml;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.github.garterix.vivace.musicxml.canvas.MusicXmlParser;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.io.File;

import org.junit.Test;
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

    private static Song importTestScore() throws Exception {
        ScoreRoot score = new MusicXmlParser().parse(Uri.fromFile(new File("src/main/assets/xml/TEST.xml")));
        return new MusicXmlImporter(score, new SongFactory()).importSong();
    }

    @Test
    public void importGivesTracksHeadersAndBeatsWithNotes() throws Exception {
        Song song = importTestScore();

        assertEquals(2, song.countTracks());
        // MusicXML programs count from 1, MIDI's from 0
        assertEquals(24, song.getChannel(song.getTrack(1).getChannelId()).getProgram());
        assertEquals(4, song.countMeasureHeaders());
        for (int i = 0; i < 4; i++) {
            MeasureHeader header = song.getMeasureHeader(i);
            assertEquals(i + 1, header.getNumber());
            assertEquals(90, header.getTempo().getValue());
            assertEquals(4, header.getTimeSignature().getNumerator());
            assertEquals(4, header.getTimeSignature().getDenominator().getValue());
            assertEquals(960 + i * 3840L, header.getStart());
        }

        Track tab = song.getTrack(1);
        assertEquals(6, tab.getStrings().size());
        TrackMeasure first = tab.getMeasure(0);
        assertEquals(4, first.countBeats());
        for (int i = 0; i < 4; i++) {
            Beat beat = first.getBeat(i);
            assertEquals(960 + i * 960L, beat.getStart());
            assertEquals(1, beat.getVoice(0).getNotes().size());
        }
        // the tab's first note: C3 on the fifth string, third fret
        TabNote note = first.getBeat(0).getVoice(0).getNotes().get(0);
        assertEquals(5, note.getString());
        assertEquals(3, note.getValue());
    }
}
