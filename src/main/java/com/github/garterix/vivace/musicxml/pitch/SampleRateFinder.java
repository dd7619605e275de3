package com.github.garterix.vivace.musicxml.pitch;

import static android.media.AudioFormat.CHANNEL_IN_DEFAULT;
import static android.media.AudioFormat.ENCODING_PCM_16BIT;

import android.media.AudioRecord;

/**
 * This class will find a supported sample rate for the current device (if any).
 */
public class SampleRateFinder {
  /**
   * Candidate sample rates, in ascending order.
   */
  public static final int[] sampleRates = new int[]{
      8000, 11025, 16000, 22050,
      32000,
      37800,
      44056,
      44100,
      47250,
      48000};

  /**
   * Asks for the highest supported rate rather than the first one found.
   */
  public static final int getSupportedSampleRate() {
    return findSupportedSampleRate(false);
  }

  /**
   * Find a supported sample rate.
   *
   * @param first if true, the method will return the first supported sample rate found (fastest) otherwise, it will return the highest sample rate.
   * @return -1 if no sample rate is supported, otherwise, the best supported sample rate.
   */
  public static final int findSupportedSampleRate(boolean first) {
    int selectedSampleRate = -1;

    for (int rate : SampleRateFinder.sampleRates) {
      int minBufferSize = AudioRecord.getMinBufferSize(rate,
          CHANNEL_IN_DEFAULT,
          ENCODING_PCM_16BIT);

      // getMinBufferSize returns a negative error code for unsupported parameters, so only a
      // positive size counts as supported. Because the candidates ascend, later matches overwrite
      // earlier ones.
      if (minBufferSize > 0) {
        selectedSampleRate = rate;

        if (first) return selectedSampleRate;
      }
    }

    return selectedSampleRate;
  }
}
