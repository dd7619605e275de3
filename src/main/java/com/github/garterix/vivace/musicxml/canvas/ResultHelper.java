package com.github.garterix.vivace.musicxml.canvas;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays the metronome beat sounds for the score views: the accented tick on the first beat of a
 * measure and the plain tick on the others. The players are made on first use; a tick that is
 * still sounding is restarted, and an asset that fails to open leaves that beat silent.
 */
public class ResultHelper {

    private static final String FIRST_BEAT_FILE = "tick/jiepaiqi1.wav";
    private static final String BEAT_FILE = "tick/jiepaiqi2.wav";

    private Context context;
    private MediaPlayer firstBeatPlayer;
    private MediaPlayer beatPlayer;

    public ResultHelper(Context context) {
        this.context = context;
    }

    public void playBeat(boolean first) {
        try {
            MediaPlayer player;
            if (first) {
                if (firstBeatPlayer == null) {
                    firstBeatPlayer = openPlayer(FIRST_BEAT_FILE);
                }
                player = firstBeatPlayer;
            } else {
                if (beatPlayer == null) {
                    beatPlayer = openPlayer(BEAT_FILE);
                }
                player = beatPlayer;
            }
            if (player.isPlaying()) {
                player.pause();
                player.seekTo(0);
            }
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private MediaPlayer openPlayer(String file) throws IOException {
        AssetFileDescriptor fd = context.getAssets().openFd(file);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        fd.close();
        player.prepare();
        return player;
    }
}
