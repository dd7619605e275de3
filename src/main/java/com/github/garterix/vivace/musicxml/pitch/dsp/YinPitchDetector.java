package com.github.garterix.vivace.musicxml.pitch.dsp;

import com.renvoza.guitartuner.data.SampleData;

/**
 * <p>
 * A pitch detector based on YIN, a pitch detection algorithm which is robust to errors caused by effects of harmonics.
 * </p>
 */
public final class YinPitchDetector {

    /**
     * the number of samples per second.
     */
    private final float sampleRate;

    /**
     * the threshold for the YIN algorithm.
     */
    private final double threshold;

    /**
     * used to save the cumulative mean normalize difference function to later find the absolute threshold.
     */
    private final float[] difference;

	private final float[] fftInput;

	private final float[] fftKernel;

	private final float[] product;

    /**
	 * the class for performing FFTs
	 */
	private final FastFourierTransform fft;

	/**
	 * the result
	 */
	private final SampleData result;

    /**
     * Constructs a new YIN Pitch detector with the sampleRate and bufferSize in samples, using the default threshold.
     *
     * @param sampleRate the number of samples per second.
     * @param bufferSize the size of the buffer in samples.
     */
    public YinPitchDetector(float sampleRate, int bufferSize) {
        this(sampleRate, bufferSize, 0.2);
    }

    /**
     * Constructs a new YIN Pitch detector with the sampleRate and bufferSize in samples, using the specified threshold.
     *
     * @param sampleRate the number of samples per second.
     * @param bufferSize the size of the buffer in samples.
     * @param threshold  the threshold.
     */
    public YinPitchDetector(float sampleRate, int bufferSize, double threshold) {
        this.sampleRate = sampleRate;
        this.threshold = threshold;

        // Holds one value per lag from 0 to bufferSize/2 - 1. The window compared at each lag is
        // also bufferSize/2 samples long.
        difference = new float[bufferSize / 2];

		// These arrays store bufferSize complex values as interleaved real and imaginary floats.
		fftInput = new float[bufferSize * 2];
		fftKernel = new float[bufferSize * 2];
		product = new float[bufferSize * 2];

		fft = new FastFourierTransform(bufferSize);

        result = new SampleData();
    }

    /**
     * Use an parabolic interpolation to calculate the tau estimate iff tau is close to the sample.
     */
    private float parabolicInterpolate(int tau) {

        // At either edge of the array, the smaller neighbour is taken as the minimum. Otherwise
        // the result is the vertex of the parabola through the three points. For example, with
        // values 0.3, 0.1, 0.2 the result is tau + 0.167.
        final int x0 = tau < 1 ? tau : tau - 1;
        final int x2 = tau + 1 < difference.length ? tau + 1 : tau;

        if (x0 == tau) {
            return difference[tau] <= difference[x2] ? tau : x2;
        } else if (x2 == tau) {
            return difference[tau] <= difference[x0] ? tau : x0;
        } else {
            float s0, s1, s2;
            s0 = difference[x0];
            s1 = difference[tau];
            s2 = difference[x2];
            return tau + 0.5f * (s2 - s0) / (2.0f * s1 - s2 - s0);
        }
    }

    /**
     * Implements step 3 of the AUBIO_YIN paper.
     */
    private void cumulativeMeanNormalize() {
        // Each lag is divided by the running mean of the lags up to it, and lag 0 is defined as 1.
        // For an all-zero buffer the sum stays 0, every value becomes NaN and fails the threshold
        // test, so silence yields no pitch.
        difference[0] = 1f;

        float sum = 0f;
        for (int i = 1; i < difference.length; i++) {
            sum += difference[i];
            difference[i] *= i / sum;
        }
    }

    /**
     * Implements step 4 of the AUBIO_YIN paper.
     */
    private int absoluteThreshold() {
        // Uses another loop construct
        // than the AUBIO implementation.
        int tau;
        // first two positions in cumulativeMeanNormalizedDifference are always one
        // therefore start at index=2
        for (tau = 2; tau < difference.length; tau++) {
            // The search takes the first lag below the threshold, then walks on while the values
            // keep falling, so it settles on that dip's local minimum.
            if (difference[tau] < threshold) {
                while (tau + 1 < difference.length && difference[tau + 1] < difference[tau]) {
                    tau++;
                }
                // found tau, exit loop
				result.setProbability(1.0f - difference[tau]);
                break;
            }
        }
        // if no pitch found, tau => -1
        if (tau == difference.length || difference[tau] >= threshold || result.getProbability() > 1.0) {
            tau = -1;
			result.setProbability(0f);
			result.setPitched(false);
        } else {
			result.setPitched(true);
        }

        return tau;
    }

    /**
     * Implements the difference function as described in step 2 of the AUBIO_YIN paper.
     */
    private void differenceFunction(float[] audioBuffer) {

		// powerTerms[j] is the energy of samples j to j+W-1, where W is difference.length. Each
		// entry is computed from the previous one by removing one square and adding one. This
		// needs at least 2W samples.
		float[] powerTerms = new float[difference.length];
		for (int i = 0; i < difference.length; i++) {
			powerTerms[0] += audioBuffer[i] * audioBuffer[i];
		}

		for (int j = 1; j < difference.length; j++) {
			powerTerms[j] = powerTerms[j - 1] - audioBuffer[j - 1] * audioBuffer[j - 1] + audioBuffer[difference.length + j - 1] * audioBuffer[difference.length + j - 1];
		}

		// YIN-STYLE AUTOCORRELATION VIA FFT
		// 1. data
		for (int i = 0; i < audioBuffer.length; i++) {
			fftInput[i * 2] = audioBuffer[i];
			fftInput[i * 2 + 1] = 0;
		}
		fft.forwardTransform(fftInput);

		// 2. half of the data, disguised as a convolution kernel
		for (int i = 0; i < difference.length; i++) {
			// The kernel is the first W samples reversed and zero-padded to the full length.
			// Multiplying the transforms therefore yields the correlation of the first window with
			// each later window.
			fftKernel[i * 2] = audioBuffer[(difference.length - 1) - i];
			fftKernel[i * 2 + 1] = 0;
			fftKernel[i * 2 + audioBuffer.length] = 0;
			fftKernel[i * 2 + audioBuffer.length + 1] = 0;
		}
		fft.forwardTransform(fftKernel);

		// 3. convolution via product
		for (int i = 0; i < audioBuffer.length; i++) {
			product[i * 2] = fftInput[i * 2] * fftKernel[i * 2] -
					fftInput[i * 2 + 1] * fftKernel[i * 2 + 1];
			product[i * 2 + 1] = fftInput[i * 2 + 1] * fftKernel[i * 2] +
					fftInput[i * 2] * fftKernel[i * 2 + 1];
		}
		fft.transform(product, true);

		// CALCULATION OF difference FUNCTION
		for (int i = 0; i < difference.length; i++) {
			// d(tau) = energy of the first window + energy of the window at tau - 2 × their
			// correlation. The correlation at lag tau sits at index W-1+tau.
			difference[i] = (powerTerms[0] + powerTerms[i] - 2 * product[(difference.length - 1 + i) * 2]);
		}
    }

    /**
     * Runs the pitch detection algorithm.
     *
     * @param audioBuffer Buffer with audio data.
     * @return the detection result, with the pitch in Hz.
     */
    public SampleData detectPitch(final float[] audioBuffer) {

        // step 2
        differenceFunction(audioBuffer);

        // step 3
        cumulativeMeanNormalize();

        // step 4
        int tauEstimate = absoluteThreshold();

        // The same SampleData instance is returned on every call and is overwritten by the next
        // detection.
        float pitchInHertz = -1; // Negative value indicates invalid pitch.
        // step 5
        if (tauEstimate != -1) {
            final float betterTau = parabolicInterpolate(tauEstimate);

            // conversion to Hz
            pitchInHertz = sampleRate / betterTau;
        }

		result.setPitch(pitchInHertz);

		return result;
    }
}
