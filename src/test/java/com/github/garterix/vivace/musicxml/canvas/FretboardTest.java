package com.github.garterix.vivace.musicxml.canvas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Detected pitches become recent MIDI notes that age out, as practice scoring reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FretboardTest {

    @Test
    public void heardNotesAreKeptBrieflyAndTheDominantOneCanPlay() {
        Fretboard board = new Fretboard();
        board.addSample(110f, 0.9f);     // A2 = 45
        board.addSample(164.8f, 0.8f);   // E3 = 52
        board.addSample(165.5f, 0.8f);   // still E3, a little sharp
        assertTrue(board.hasNote(45));
        assertTrue(board.hasNote(52));
        assertFalse(board.hasNote(57));
        assertTrue(board.canPlay(52));
        assertFalse(board.canPlay(45));

        // silence (pitch -1) ages the notes out
        for (int i = 0; i < 8; i++) {
            board.addSample(-1f, 0f);
        }
        assertFalse(board.hasNote(52));
        assertFalse(board.canPlay(52));

        board.addSample(440f, 1f);
        board.reset();
        assertFalse(board.hasNote(69));
    }
}
