package com.renvoza.guitartuner.audio.dsp;

/**
 * Circular-buffer delay: process writes one sample and returns the one written delay samples ago.
 * The delay is held within 0 and the maximum delay.
 */
public class DelayLine {

    private double[] buffer;
    private int delay;
    private int writeIndex;

    public DelayLine(int delay, int maxDelay) {
        buffer = new double[maxDelay + 1];
        setDelay(delay);
    }

    /**
     * Resizes the buffer, which clears what it held.
     */
    public void setMaxDelay(long maxDelay) {
        buffer = new double[(int) maxDelay + 1];
        writeIndex = 0;
        setDelay(delay);
    }

    public void setDelay(int delay) {
        this.delay = Math.max(0, Math.min(delay, buffer.length - 1));
    }

    public double process(double input) {
        buffer[writeIndex] = input;
        int readIndex = writeIndex - delay;
        if (readIndex < 0) {
            readIndex += buffer.length;
        }
        writeIndex = (writeIndex + 1) % buffer.length;
        return buffer[readIndex];
    }
}
