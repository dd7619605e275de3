package com.renvoza.guitartuner.data;

/**
 * One detection result: pitch in Hz (-1 when none), the detector's probability, whether the
 * window was pitched, and its amplitude.
 */
public class SampleData {

    private float pitch = -1;
    private float probability;
    private boolean pitched;
    private float amplitude;

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getProbability() {
        return probability;
    }

    public void setProbability(float probability) {
        this.probability = probability;
    }

    public void setPitched(boolean pitched) {
        this.pitched = pitched;
    }

    public float getAmplitude() {
        return amplitude;
    }
}
