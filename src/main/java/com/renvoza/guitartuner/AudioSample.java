package com.renvoza.guitartuner;

/**
 * The tuner's latest reading: the detected frequency in Hz, -1 when the window held no pitch,
 * against the reference pitch of A4.
 */
public class AudioSample {

    private final double referenceA4;

    private double frequency = -1;

    public AudioSample(double referenceA4) {
        this.referenceA4 = referenceA4;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public double getFrequency() {
        return frequency;
    }

    /**
     * The frequency of the strongest component found in the window; the detector yields one
     * estimate, so it is the detected frequency (-1 when none).
     */
    public double getFqAtMaxSpectrum() {
        return frequency;
    }
}
