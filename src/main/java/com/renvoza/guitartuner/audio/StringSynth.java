/*
 * Produces samples for the player from six string voices inside a feedback loop. Each nextSample
 * feeds the previous output, scaled by delayTime, into the delay line and passes the delay output
 * through the string bank. It then limits and shapes the result, mixes shaped and unshaped signal,
 * and keeps the mix as the next loop input. The returned sample is that mix, DC-filtered and
 * scaled by volume. Pluck, pitch and mute calls go straight to the string bank, indexed by string.
 */
package com.renvoza.guitartuner.audio;

import com.renvoza.guitartuner.audio.dsp.DcBlocker;
import com.renvoza.guitartuner.audio.dsp.DelayLine;
import com.renvoza.guitartuner.audio.dsp.StringBank;
import com.renvoza.guitartuner.audio.dsp.WaveShaper;

public class StringSynth extends SoundSource {

    DcBlocker dcBlocker = new DcBlocker(1.0);

    DelayLine delayLine = new DelayLine(0, 4095);
    WaveShaper shaper = new WaveShaper();
    StringBank strings = null;

    double inputGain = 1.0;
    double feedbackGain = 0.9;
    double pickupPosition = 0.5;
    double bodyResonance = 0.5;
    double stringDamping = 0.5;
    double stringTension = 0.5;
    double outputGain = 1.0;
    double mixRatio;
    double loopGain;
    double delayTime;
    double smoothing;
    double clipLevel = 0.6666667;
    double volume = 1;
    double cutoff = 0.75;

    int harmonic = 1;
    int fret = 0;
    boolean muted = false;
    boolean sustained = false;
    boolean damped = false;

    public StringSynth(double decay) {
        super();
        dcBlocker.setCutoff(cutoff);
        dcBlocker.setResonance(0.2);
        strings = new StringBank(6);
        shaper.setLimit(2 / 3.0);
        shaper.setLinear(1);
        shaper.setQuadratic(0);
        shaper.setCubic(-1/3.0);

        mixRatio = 0.9;
        loopGain = 1.0;
        // The delay and the strings run at the shared AudioConfig rate; the constructor argument is
        // the strings' loss per period.
        delayLine.setMaxDelay((long) (1.1 * AudioConfig.sampleRate));
        // The maximum is set first, 1.1 × 44100 = 48510 at the default rate, before the 20000
        // delay is applied.
        delayLine.setDelay(20000);
        delayTime = 0.001;
        smoothing = 0.001;
        strings.setSampleRate(AudioConfig.sampleRate);
        strings.setDecay(decay);
    }

    int counter = 0;
    double lastSample = 0;

    @Override
    public double nextSample() {
        double value = 0;
        double outputSample = 0;
        // delayTime is 0.001, so only a thousandth of the last output re-enters the loop on each
        // sample.
        value = delayLine.process(delayTime * lastSample);
        value = strings.process(value);


        // loopGain is 1.0, so driven equals value. For example, 0.9 exceeds the limit and takes
        // shape(0.6666667), while 0.3 is shaped as it is.
        double driven = value * loopGain;

        // Past plus or minus 2/3 the output is held flat at the shaped value of the limit, so the
        // loop signal never leaves that range.
        if (driven > 0.6666667) {
            outputSample = shaper.shape(0.6666667);
        } else if (driven < -0.6666667) {
            outputSample = shaper.shape(-0.6666667);
        } else {
            outputSample = shaper.shape(driven);
        }

        // the mix of shaped and unshaped signal is fed back into the delay line
        outputSample = mixRatio * outputSample + (1.0 - mixRatio) * value;
        // With mixRatio 0.9, a shaped 0.5 and a raw 0.3 give 0.9 × 0.5 + 0.1 × 0.3 = 0.48, which
        // becomes the next loop input.
        lastSample = outputSample;

        // Only the returned copy is DC-filtered and scaled by volume; the loop keeps the
        // unfiltered mix.
        return dcBlocker.process(outputSample) * volume;
    }

    @Override
    public void pluck(double frequency, double pickPosition, int soundHole) {
        strings.pluck(frequency, pickPosition, soundHole);
    }

    @Override
    public void setFrequency(double frequency, int track) {
        strings.setFrequency(frequency, track);
    }

    @Override
    public void pluckWithPitch(double pickPosition, int soundHole, double pitch) {
        strings.pluckWithPitch(pickPosition, soundHole, pitch);
    }

    @Override
    public void mute(int trackNumber) {
        strings.mute(trackNumber);
    }

}
