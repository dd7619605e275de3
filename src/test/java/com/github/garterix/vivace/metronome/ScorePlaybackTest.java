package com.github.garterix.vivace.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.github.garterix.vivace.activity.ACCRealMusicActivity;
import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.github.garterix.vivace.musicxml.view.ACCScoreBottomNormalLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCScoreCurrentMarkLinearLayout;
import com.ralleza.R;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualezo.tuxguitar.document.DocumentManager;
import org.qualezo.tuxguitar.song.models.Song;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The score player on the bundled score (four 4/4 measures at 90 bpm, a measure lasts 2667 ms):
 * PlaybackController imports it into the player's song; the player's new-beat events move the
 * current mark; an A-B range loops, a double-tapped chord too until the selection is cleared; a
 * mixer mute reaches the song.
 */
@RunWith(RobolectricTestRunner.class)
public class ScorePlaybackTest {

    private ACCScoreCurrentMarkLinearLayout mark;
    private PlaybackController controller;

    @Before
    public void openScore() {
        Intent intent = new Intent().putExtra("FILE_URI", new File("src/main/assets/xml/TEST.xml").getAbsolutePath());
        ACCRealMusicActivity activity = Robolectric.buildActivity(ACCRealMusicActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mark = (ACCScoreCurrentMarkLinearLayout) activity.findViewById(R.id.ll_score_current);
        controller = mark.getTuxAdapter();
        assertNotNull(controller);
        // plain playback (mode 1): no practice cursor waiting for the microphone, no clicks
        mark.getMusicConfig().getNotationEngine().setSetting(1, 1);
        ((ACCScoreBottomNormalLinearLayout) activity.findViewById(R.id.ll_music_bottom_normal))
                .getAccScoreBottomNormalMetronomeLinearLayout().setMetronomeOn(false);
    }

    private void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playMovesTheCurrentMarkMeasureByMeasure() {
        controller.play();
        pass(1000);
        assertTrue(controller.isPlaying());
        assertEquals(0, mark.getCurrentMeasureInfo().getStaffRef());
        pass(2000);
        assertEquals(1, mark.getCurrentMeasureInfo().getStaffRef());
        pass(2700);
        assertEquals(2, mark.getCurrentMeasureInfo().getStaffRef());
    }

    @Test
    public void loopRangeReturnsToItsStart() {
        List<TabMeasure> measures = mark.getMusicConfig().getRenderer().getMeasures();
        TabMeasure third = measures.get(2);
        // from the third measure's first chord to its second
        controller.setLoopRange(third.getNotes().get(0).getProgress(), third.getNotes().get(1).getProgress());
        mark.selectNote(third, third.getNotes().get(0), true, false);
        controller.play();
        pass(1000);
        assertEquals(third.getNotes().get(1), mark.getCurrentNoteGroupInfo());
        pass(500);
        assertEquals(third.getNotes().get(0), mark.getCurrentNoteGroupInfo());
        pass(6000);
        assertEquals(2, mark.getCurrentMeasureInfo().getStaffRef());
    }

    @Test
    public void doubleTappedChordLoopsUntilItsSelectionIsCleared() {
        TabMeasure first = mark.getMusicConfig().getRenderer().getMeasures().get(0);
        ChordFingering second = first.getNotes().get(1);
        long now = SystemClock.uptimeMillis();
        mark.onDoubleTap(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, second.getXOffset() + 1, first.getBounds().centerY(), 0));
        assertEquals(second, mark.getCurrentNoteGroupInfo());
        controller.play();
        pass(3000);   // longer than the measure: still on the chord
        assertEquals(second, mark.getCurrentNoteGroupInfo());
        mark.clearLoopSelect();   // the selection's X
        controller.play();
        pass(3000);
        assertEquals(1, mark.getCurrentMeasureInfo().getStaffRef());
    }

    @Test
    public void pressTakenOverByTheScrollResumesPlayback() throws Exception {
        controller.play();
        pass(500);
        assertTrue(controller.isPlaying());
        long now = SystemClock.uptimeMillis();
        mark.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertFalse(controller.isPlaying());
        // the scroll view above intercepts a vertical drag: the mark gets a cancel, not an up
        mark.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_CANCEL, 100, 140, 0));
        Thread.sleep(1500);   // the resume waits a second of real time after the release
        pass(100);
        assertTrue(controller.isPlaying());
    }

    @Test
    public void mutedTrackIsMutedInTheSong() {
        Song song = DocumentManager.getInstance(controller.getTuxDevice()).getSong();
        assertFalse(song.getTrack(1).isMute());
        controller.setTrackMute(controller.getTrackSettings().get(1).getProgram(), true, false, 1);
        controller.syncTrackSettings();
        assertTrue(song.getTrack(1).isMute());
        assertFalse(song.getTrack(0).isMute());
    }
}
