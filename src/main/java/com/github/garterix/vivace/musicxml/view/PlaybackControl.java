package com.github.garterix.vivace.musicxml.view;

/**
 * The parts of the score player that follow playback.
 */
public class PlaybackControl {

    /** A view that follows playback; the score view hands it its frame events. */
    public interface PlaybackListener extends MusicFrameListenerHolder.MusicFrameListener {
    }
}
