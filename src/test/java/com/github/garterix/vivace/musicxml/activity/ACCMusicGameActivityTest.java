/*
 * Starts the game activity on MusicXML written to a temporary file and checks both the layout and
 * the playback of the board. The layout tests read the measure blocks and note boxes of the note
 * layout inside the game's scroll view. The playback tests use reflection to replace the scroll
 * view's private chord player with one that plucks into a recorder, run the worker thread while
 * idling the main looper, and then compare the recorded frequencies. They also inspect private
 * fields to confirm that the synth and microphone stop and that only one worker remains alive.
 */
package com.github.garterix.vivace.musicxml.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.garterix.vivace.musicxml.layout.MeasureBlock;
import com.github.garterix.vivace.musicxml.layout.NoteBox;
import com.github.garterix.vivace.musicxml.view.ACCGameRealLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCGameRealNoteLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCGameRealNoteScrollView;
import com.ralleza.R;
import com.renvoza.guitartuner.audio.SoundSource;
import com.renvoza.guitartuner.audio.StringPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs in a 720 by 360 dp landscape configuration, which fixes the screen size the board is laid
 * out for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w720dp-h360dp-land")
public class ACCMusicGameActivityTest {

    private ACCMusicGameActivity start() throws Exception {
        // Uses the shared tab.xml score, which has two measures and plays seven notes.
        return start(tabXml());
    }

    /** Starts the game on a score given as MusicXML text. */
    private static ACCMusicGameActivity start(String xml) throws Exception {
        // Each start writes to a fresh temporary file, and the activity receives its absolute path
        // under the "FILE" extra.
        File file = File.createTempFile("tab", ".xml");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        Intent intent = new Intent().putExtra("FILE", file.getAbsolutePath());
        // setup takes the activity through create, start and resume, so its views are built by the
        // time it returns.
        return Robolectric.buildActivity(ACCMusicGameActivity.class, intent).setup().get();
    }

    private static String tabXml() throws Exception {
        // The path is resolved against the working directory of the test run.
        return new String(Files.readAllBytes(new File("src/test/resources/game/tab.xml").toPath()), "UTF-8");
    }

    private static ACCGameRealNoteScrollView scrollOf(ACCMusicGameActivity activity) {
        // The scroll view is the game layout's second child, and its own first child is the note
        // layout.
        return (ACCGameRealNoteScrollView) ((ACCGameRealLinearLayout) activity.findViewById(R.id.ll_game)).getChildAt(1);
    }

    @Test
    public void longSongWithChordsLaterOnFitsOneCellPerMeasure() throws Exception {
        // 20 bars of 4/4, the last with a chord symbol
        StringBuilder xml = new StringBuilder("<score-partwise version=\"3.1\"><part-list><score-part id=\"P1\">"
                + "<part-name>Guitar</part-name></score-part></part-list><part id=\"P1\">");
        for (int i = 1; i <= 20; i++) {
            xml.append("<measure number=\"").append(i).append("\">");
            if (i == 1) {
                // Attributes appear only in measure 1: with divisions of 1, a duration of 4 fills
                // a whole 4/4 bar.
                xml.append("<attributes><divisions>1</divisions><time><beats>4</beats><beat-type>4</beat-type></time>"
                        + "<clef><sign>TAB</sign><line>5</line></clef></attributes>");
            }
            // Only the last bar carries a chord symbol, so the test covers chords that appear late
            // in a long song.
            if (i == 20) {
                xml.append("<harmony><root><root-step>C</root-step></root><kind>major</kind></harmony>");
            }
            xml.append("<note><pitch><step>E</step><octave>2</octave></pitch><duration>4</duration><type>whole</type>"
                    + "<notations><technical><string>6</string><fret>0</fret></technical></notations></note></measure>");
        }
        ACCMusicGameActivity activity = start(xml.append("</part></score-partwise>").toString());
        ACCGameRealNoteLinearLayout notes = (ACCGameRealNoteLinearLayout) scrollOf(activity).getChildAt(0);

        List<MeasureBlock> blocks = notes.getGameMusicInfoConfig().getLayout().getMeasureBlocks();
        assertEquals(20, blocks.size());
        // The twentieth block must end exactly at the note layout's total width, so every measure
        // fits within the layout.
        assertEquals(notes.getTotalWidth(), blocks.get(19).getBounds().right, 0.01f);
        assertEquals(1f, blocks.get(19).getEndX(), 0.0001f);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void tabPartGivesOneBlockPerMeasureAndBoxesAtIncreasingX() throws Exception {
        ACCMusicGameActivity activity = start();
        ACCGameRealNoteScrollView scroll = scrollOf(activity);
        ACCGameRealNoteLinearLayout notes = (ACCGameRealNoteLinearLayout) scroll.getChildAt(0);

        List<MeasureBlock> blocks = notes.getGameMusicInfoConfig().getLayout().getMeasureBlocks();
        // tab.xml has two measures, and each one becomes a single block.
        assertEquals(2, blocks.size());
        assertEquals(4, blocks.get(0).getNoteBoxes().size());
        // a rest has no box and a chord note shares its note's box
        assertEquals(2, blocks.get(1).getNoteBoxes().size());

        // Starting both values at -1 lets the first box pass the strictly increasing checks.
        float lastLeft = -1;
        float lastMinX = -1;
        for (MeasureBlock block : blocks) {
            for (NoteBox box : block.getNoteBoxes()) {
                RectF rect = box.getRect();
                // Boxes are compared across block boundaries too, so the left edges must rise
                // through the whole score.
                assertTrue(rect.left > lastLeft && rect.right > rect.left);
                assertTrue(box.getMinX() > lastMinX && box.getMaxX() > box.getMinX());
                assertTrue(rect.left >= block.getBounds().left && rect.right <= block.getBounds().right + 0.01f);
                lastLeft = rect.left;
                lastMinX = box.getMinX();
            }
        }
        // the rest opening measure 2 keeps its quarter: the first box starts a quarter in
        MeasureBlock second = blocks.get(1);
        // A quarter of a 4/4 measure is a quarter of its width: a block 400 wide at left 0 puts
        // the first box at 100.
        assertEquals(second.getBounds().left + second.getBounds().width() / 4,
                second.getNoteBoxes().get(0).getRect().left, 0.01f);
    }

    /** Records the pitches the player's commands pluck. */
    static class PluckRecorder extends SoundSource {
        /**
         * The playback worker adds to this list while the test thread polls its size, so a
         * copy-on-write list keeps those reads consistent.
         */
        final List<Double> frequencies = new CopyOnWriteArrayList<>();

        @Override
        public void pluck(double frequency, double pickPosition, int track) {
            frequencies.add(frequency);
        }

        @Override
        public void pluckWithPitch(double pickPosition, int track, double pitch) {
            // For this overload the recorded value is the pitch argument, which the expected
            // values compare against.
            frequencies.add(pitch);
        }
    }

    private static void tap(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up land at the same point 50 ms apart, which reads as a tap and not as a drag.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
    }

    @Test
    public void beginTapPlaysEachNoteThroughTheSynthInOrder() throws Exception {
        ACCMusicGameActivity activity = start();
        ACCGameRealLinearLayout game = (ACCGameRealLinearLayout) activity.findViewById(R.id.ll_game);
        ACCGameRealNoteScrollView scroll = (ACCGameRealNoteScrollView) game.getChildAt(1);
        PluckRecorder recorder = new PluckRecorder();
        // Replaces the view's private chord player, so the synth's plucks end up in the recorder.
        Field player = ACCGameRealNoteScrollView.class.getDeclaredField("chordPlayer");
        player.setAccessible(true);
        player.set(scroll, new StringPlayer(recorder, 0.66));

        // the tap reaches the board through the pager's clear game page
        RectF begin = (RectF) field(game, "beginHitRect");
        // The begin rectangle is in the game layout's coordinates; adding its window offset gives
        // a root position, so a layout at (0, 80) with a centre at (50, 20) is tapped at (50,
        // 100).
        int[] at = new int[2];
        game.getLocationInWindow(at);
        tap(game.getRootView(), at[0] + begin.centerX(), at[1] + begin.centerY());
        assertTrue(scroll.isPlaying());

        long deadline = System.currentTimeMillis() + 15000;
        // Waits in real time for the seven plucks, for up to 15 s.
        while (recorder.frequencies.size() < 7 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        scroll.stopPlayback();
        // E2, B2, E3, G3 one by one; after the rest the chord E4 + C4 (high string first); then A3
        double[] expected = {82.4069, 123.471, 164.814, 195.998, 329.628, 261.626, 220.000};
        // The exact count also rules out any extra plucks beyond the seven expected notes.
        assertEquals(expected.length, recorder.frequencies.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], recorder.frequencies.get(i), 0.001);
        }
    }

    private static StringPlayer recordInto(ACCGameRealNoteScrollView scroll, PluckRecorder recorder) throws Exception {
        Field player = ACCGameRealNoteScrollView.class.getDeclaredField("chordPlayer");
        player.setAccessible(true);
        StringPlayer stringPlayer = new StringPlayer(recorder, 0.66);
        player.set(scroll, stringPlayer);
        // Returned so a test can inspect the player's own synth thread afterwards.
        return stringPlayer;
    }

    /** Lets the worker run and the UI thread take what it posts, until playback ends. */
    private static void playToTheEnd(ACCGameRealNoteScrollView scroll) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        // Each round runs what the worker has posted to the UI thread, then gives the worker 20
        // ms; the assert below fails if the 15 s run out first.
        while (scroll.isPlaying() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(scroll.isPlaying());
    }

    private static List<Thread> playbackWorkers() {
        List<Thread> workers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Counts only live thread classes nested in the scroll view, so a plain Thread running
            // a Runnable is not counted.
            if (thread.isAlive() && thread.getClass().getEnclosingClass() == ACCGameRealNoteScrollView.class) {
                workers.add(thread);
            }
        }
        return workers;
    }

    @Test
    public void playbackScrollsOnTheUiThreadAndAnAtOnceRestartLeavesOneWorker() throws Exception {
        ACCMusicGameActivity activity = start();
        ACCGameRealNoteScrollView scroll = scrollOf(activity);
        PluckRecorder recorder = new PluckRecorder();
        recordInto(scroll, recorder);
        // a slow tempo: the worker sleeps 600 ms after each step
        ((ACCGameRealNoteLinearLayout) scroll.getChildAt(0)).setCurrentTempo(10);

        scroll.startPlayback();
        // Assumes startPlayback has already started its worker thread.
        Thread worker = playbackWorkers().get(0);
        long deadline = System.currentTimeMillis() + 15000;
        // Waits until the first note has been plucked and the worker is sleeping in its 600 ms
        // pause.
        while ((recorder.frequencies.isEmpty() || worker.getState() != Thread.State.TIMED_WAITING)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // the worker has taken its first step and sleeps, but the view moves only when the UI
        // thread runs
        assertEquals(0, scroll.getScrollX());
        ShadowLooper.idleMainLooper();
        // The scroll moves only once the posted work runs on the main looper.
        assertTrue(scroll.getScrollX() > 0);

        // restarted while the stopped worker sleeps: that worker leaves, the new one runs on
        scroll.stopPlayback();
        scroll.startPlayback();
        // Reuses the earlier deadline, so the whole test shares a single 15 s limit.
        while (playbackWorkers().size() != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertEquals(1, playbackWorkers().size());
        assertTrue(scroll.isPlaying());
        scroll.stopPlayback();
    }

    @Test
    public void aFinishedRunStopsTheSoundAndMicrophoneAndASecondRunPlaysItAgain() throws Exception {
        ACCMusicGameActivity activity = start();
        ACCGameRealNoteScrollView scroll = scrollOf(activity);
        PluckRecorder recorder = new PluckRecorder();
        StringPlayer player = recordInto(scroll, recorder);

        scroll.startPlayback();
        playToTheEnd(scroll);
        // One full run of tab.xml plucks seven notes.
        assertEquals(7, recorder.frequencies.size());
        assertNull("synth stopped", field(player, "synthThread"));
        // Reads the private recording flag on the view's audio input.
        assertEquals("microphone stopped", false, field(field(scroll, "audioInput"), "recording"));

        // the board has rewound: a second run plays every note again, in the same order
        scroll.startPlayback();
        playToTheEnd(scroll);
        // A second run adds another seven, for 14 in total.
        assertEquals(14, recorder.frequencies.size());
        assertEquals(recorder.frequencies.subList(0, 7), recorder.frequencies.subList(7, 14));
    }

    @Test
    public void barsOfRestArePassedOverInEveryRun() throws Exception {
        // tab.xml with a bar of rest before it and another between its two bars
        String rest = "<note><rest/><duration>4</duration><type>whole</type></note></measure>";
        String xml = tabXml()
                .replace("<measure number=\"1\">", "<measure number=\"0\"><attributes><divisions>1</divisions>"
                        + "<time><beats>4</beats><beat-type>4</beat-type></time></attributes>"
                        + "<direction><sound tempo=\"480\"/></direction>" + rest + "<measure number=\"1\">")
                .replace("<measure number=\"2\">", "<measure number=\"9\">" + rest + "<measure number=\"2\">");
        ACCMusicGameActivity activity = start(xml);
        ACCGameRealNoteScrollView scroll = scrollOf(activity);
        PluckRecorder recorder = new PluckRecorder();
        recordInto(scroll, recorder);

        scroll.startPlayback();
        playToTheEnd(scroll);
        scroll.startPlayback();
        playToTheEnd(scroll);
        // The rest bars add no plucks, so both runs still give seven notes each.
        assertEquals(14, recorder.frequencies.size());
        assertEquals(recorder.frequencies.subList(0, 7), recorder.frequencies.subList(7, 14));
    }

    @Test
    public void beginOnAScoreWithoutTabPlaysNothing() throws Exception {
        String xml = tabXml()
                .replace("<sign>TAB</sign>", "<sign>G</sign>");
        ACCMusicGameActivity activity = start(xml);
        ACCGameRealNoteScrollView scroll = scrollOf(activity);

        scroll.startPlayback();
        // Playback refuses to start, and the microphone stays off.
        assertFalse(scroll.isPlaying());
        assertEquals(false, field(field(scroll, "audioInput"), "recording"));
    }
}
