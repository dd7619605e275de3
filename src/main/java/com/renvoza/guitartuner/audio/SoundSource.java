/*
 * Silent base sound source: nextSample returns 0 and the pluck, pitch and mute calls do nothing
 * until a subclass overrides them.
 */
package com.renvoza.guitartuner.audio;

public class SoundSource {

    public double nextSample() {
        return 0.0;
    }

    public void pluck(double frequency, double pickPosition, int track) {
    }

    public void setFrequency(double frequency, int track) {
    }

    public void pluckWithPitch(double pickPosition, int track, double pitchBend) {
    }

    public void mute(int track) {
    }
}
