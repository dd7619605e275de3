package com.github.garterix.vivace.musicxml.pitch.dsp;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Complex FFT of n points over interleaved real/imaginary floats, done by JTransforms.
 */
public class FastFourierTransform {

    private final FloatFFT_1D fft;

    public FastFourierTransform(int n) {
        fft = new FloatFFT_1D(n);
    }

    public void forwardTransform(float[] data) {
        fft.complexForward(data);
    }

    /**
     * The inverse transform; scale divides the result by n.
     */
    public void transform(float[] data, boolean scale) {
        fft.complexInverse(data, scale);
    }
}
