package com.renvoza.guitartuner.audio.dsp;

import com.renvoza.guitartuner.audio.AudioConfig;

import java.util.Random;

/**
 * Bank of plucked strings (Karplus-Strong): each string is a delay loop one period long whose
 * two-point average and loss per period damp the partials, the higher ones faster. A pluck fills
 * the loop with noise shaped by the pick position; mute fades the string out within a few
 * milliseconds. Strings are numbered from 0.
 */
public class StringBank {

    private static final double LOWEST_FREQUENCY = 20;
    private static final double PLUCK_LEVEL = 0.3;
    /** A muted string falls by 60 dB within this time. */
    private static final double MUTE_SECONDS = 0.02;

    private final Voice[] voices;
    private final Random noise = new Random(1);
    private double sampleRate = AudioConfig.sampleRate;
    private double decay = 0.996;

    public StringBank(int count) {
        voices = new Voice[count];
        for (int i = 0; i < count; i++) {
            voices[i] = new Voice();
        }
        setSampleRate(sampleRate);
    }

    /**
     * Sets the output rate in Hz; this resizes and clears every string.
     */
    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
        for (Voice voice : voices) {
            voice.buffer = new double[(int) (sampleRate / LOWEST_FREQUENCY) + 4];
            voice.writeIndex = 0;
            voice.setFrequency(voice.frequency);
        }
    }

    /**
     * Sets the amplitude kept after one period of the loop, for example 0.993.
     */
    public void setDecay(double decay) {
        this.decay = decay;
    }

    public void pluck(double frequency, double pickPosition, int string) {
        Voice voice = voices[string];
        voice.setFrequency(frequency);
        int length = (int) Math.round(voice.period);
        double[] excitation = new double[length];
        for (int i = 0; i < length; i++) {
            excitation[i] = 2 * noise.nextDouble() - 1;
        }
        // Picking at a fraction p of the string cancels the partials with a node there: a comb
        // filter that subtracts the excitation delayed by p periods.
        int pickDelay = (int) Math.round(pickPosition * length);
        for (int i = length - 1; i >= pickDelay; i--) {
            excitation[i] -= excitation[i - pickDelay];
        }
        for (int i = 0; i < length; i++) {
            voice.write(voice.writeIndex - length + i, PLUCK_LEVEL * excitation[i]);
        }
        voice.damping = 1;
    }

    public void pluckWithPitch(double pickPosition, int string, double frequency) {
        pluck(frequency, pickPosition, string);
    }

    /**
     * Retunes a string without plucking it again, as a bend or slide does.
     */
    public void setFrequency(double frequency, int string) {
        voices[string].setFrequency(frequency);
    }

    public void mute(int string) {
        Voice voice = voices[string];
        // the damping is applied once per pass around the loop, that is once per period
        voice.damping = Math.pow(0.001, voice.period / (MUTE_SECONDS * sampleRate));
    }

    /**
     * Adds the input to every string loop and returns the sum of the strings for one sample.
     */
    public double process(double input) {
        double sum = 0;
        for (Voice voice : voices) {
            sum += voice.next(input);
        }
        return sum;
    }

    private class Voice {
        double[] buffer;
        int writeIndex;
        double frequency = 440;
        double period;
        double damping = 1;

        void setFrequency(double frequency) {
            this.frequency = frequency;
            period = Math.max(2, Math.min(sampleRate / frequency, buffer.length - 3));
        }

        void write(int index, double value) {
            buffer[Math.floorMod(index, buffer.length)] = value;
        }

        double read(double delay) {
            double position = writeIndex - delay;
            int index = (int) Math.floor(position);
            double fraction = position - index;
            double a = buffer[Math.floorMod(index, buffer.length)];
            double b = buffer[Math.floorMod(index + 1, buffer.length)];
            return a + (b - a) * fraction;
        }

        double next(double input) {
            // The average of two neighbours delays by half a sample, so the loop reads half a
            // sample early to keep its length at one period.
            double delay = period - 0.5;
            double value = decay * damping * 0.5 * (read(delay) + read(delay + 1)) + input;
            buffer[writeIndex] = value;
            writeIndex = (writeIndex + 1) % buffer.length;
            return value;
        }
    }
}
