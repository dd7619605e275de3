/*
 * Holds the output sample rate, read by both the player and the synth.
 */
package com.renvoza.guitartuner.audio;

public class AudioConfig {
    /**
     * Mutable and static, so a change affects every reader that reads it afterwards.
     */
    public static int sampleRate = 44100;
}
