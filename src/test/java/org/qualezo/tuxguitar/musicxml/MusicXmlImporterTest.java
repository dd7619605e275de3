package org.qualezo.tuxguitar.musicxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.github.garterix.vivace.musicxml.canvas.MusicXmlParser;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualezo.tuxguitar.android.TuxGuitar;
import org.qualezo.tuxguitar.android.context.AndroidContext;
import org.qualezo.tuxguitar.android.editor.EditorManager;
import org.qualezo.tuxguitar.document.DocumentManager;
import org.qualezo.tuxguitar.event.Event;
import org.qualezo.tuxguitar.event.EventListener;
import org.qualezo.tuxguitar.event.EventManager;
import org.qualezo.tuxguitar.player.base.MidiPlayer;
import org.qualezo.tuxguitar.song.factory.SongFactory;
import org.qualezo.tuxguitar.song.models.Beat;
import org.qualezo.tuxguitar.song.models.MeasureHeader;
import org.qualezo.tuxguitar.song.models.Song;
import org.qualezo.tuxguitar.song.models.TabNote;
import org.qualezo.tuxguitar.song.models.Track;
import org.qualezo.tuxguitar.song.models.TrackMeasure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bundled score (two guitar parts, four 4/4 measures at 90 bpm) imported into a song and played on the player clock. */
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
        assertEquals("Guitar TAB", song.getTrack(1).getDescription());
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

    @Test
    public void playerFollowsMeasuresLoopsTheSelectionAndStopsAtTheEnd() throws Exception {
        AndroidContext androidContext = new AndroidContext();
        TuxGuitar tuxGuitar = TuxGuitar.getInstance(androidContext.getContext());
        tuxGuitar.initialize(androidContext);
        tuxGuitar.start();
        Song song = importTestScore();
        DocumentManager.getInstance(androidContext.getContext()).setSong(song);
        EditorManager.getInstance(androidContext.getContext()).setTrack(song.getTrack(1));
        final List<Integer> redrawMeasures = new ArrayList<Integer>();
        final List<Integer> notifications = new ArrayList<Integer>();
        EventListener listener = new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (MidiPlayer.EVENT_REDRAW.equals(event.getEventType())) {
                    redrawMeasures.add(tuxGuitar.getEditor().getCaret().getMeasure().getNumber());
                } else {
                    notifications.add((Integer) event.getAttribute("notificationType"));
                }
            }
        };
        EventManager.getInstance(androidContext.getContext()).addListener(MidiPlayer.EVENT_REDRAW, listener);
        EventManager.getInstance(androidContext.getContext()).addListener(MidiPlayer.EVENT_NOTIFICATION, listener);
        MidiPlayer player = tuxGuitar.getPlayer();

        player.play();
        // 90 bpm: a quarter lasts 667 ms, a measure 2667 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(player.isRunning());
        assertEquals(2, tuxGuitar.getEditor().getCaret().getMeasure().getNumber());
        assertEquals(List.of(1, 1, 1, 1, 2), redrawMeasures);

        // loop over the third measure's first two beats
        long a = song.getMeasureHeader(2).getStart();
        player.setSelection(a, a + 960);
        player.setTickPosition(a);
        redrawMeasures.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertTrue(player.getTickPosition() >= a && player.getTickPosition() < a + 1920);
        assertEquals(List.of(3, 3, 3, 3), redrawMeasures);

        player.setSelection(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertFalse(player.isRunning());
        assertEquals(List.of(MidiPlayer.NOTIFY_STARTED, MidiPlayer.NOTIFY_STOPPED), notifications);
    }
}
