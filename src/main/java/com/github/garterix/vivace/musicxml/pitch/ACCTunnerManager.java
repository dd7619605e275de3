/*
 * Records microphone audio on a background thread, runs YIN pitch detection on each block and
 * posts the outcome to the main thread. The constructor calls init, which picks a sample rate,
 * sizes the buffers and builds the detector and tuner. start sends a tuner updated with the
 * detected frequency to TunerListener.onSample. startFrequencyDetection sends the raw pitch and
 * probability to PitchListener. The recording flag and the thread field control the loop, and stop
 * clears the flag.
 */
package com.github.garterix.vivace.musicxml.pitch;

import static android.media.AudioFormat.CHANNEL_IN_DEFAULT;
import static android.media.AudioFormat.ENCODING_PCM_16BIT;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.renvoza.guitartuner.AudioSample;
import com.renvoza.guitartuner.data.SampleData;
import com.github.garterix.vivace.musicxml.pitch.dsp.YinPitchDetector;

public class ACCTunnerManager {

  public interface TunerListener {
    void onStart();

    void onSample(AudioSample audioSample, SampleData sampleData);

    void onStop();
  }

  public interface PitchListener {
    void onPitchSample(float frequency, float probability);
  }

  private Context context;

  private int sampleRate;

  private AudioRecord audioRecord;

  private int minBufferSize;
  private volatile int bufferSize;
  private volatile int readCount;

  private volatile float[] audioBuffer;
  private volatile short[] shortBuffer;

  private volatile YinPitchDetector pitchDetector;

  private volatile AudioSample tuner;

  private volatile SampleData result;

  private volatile Handler handler;

  private volatile boolean recording;

  private TunerListener tunerListener;
  private PitchListener pitchListener;
  private boolean enabled;
  private boolean paused;
  private volatile Thread thread;

  public ACCTunnerManager(Context context) {
    this.context = context;
    init();
  }

  /**
   * Copies each 16-bit PCM sample into a float of the same value with no scaling, so the values
   * range from -32768 to 32767.
   */
  private float[] toFloatArray(short[] shorts) {
    float[] floats = new float[shorts.length];
    for (int i = 0; i < shorts.length; i++) {
      floats[i] = shorts[i];
    }
    return floats;
  }

  /**
   * 设置频率监听器
   */
  public void setPitchListener(PitchListener listener) {
    this.pitchListener = listener;
  }

  public void setListener(TunerListener listener) {
    this.tunerListener = listener;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isRunning() {
    return recording;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void init() {
    // The highest rate the device accepts for 16-bit default-channel input, or -1 when it accepts
    // none.
    this.sampleRate = SampleRateFinder.getSupportedSampleRate();
    this.minBufferSize = AudioRecord.getMinBufferSize(
            sampleRate,
            CHANNEL_IN_DEFAULT,
            ENCODING_PCM_16BIT);
    // The size reported by AudioRecord is reused as the element count of both arrays and as the
    // detector window, so each read fills at most this many samples.
    bufferSize = minBufferSize;
    audioBuffer = new float[bufferSize];
    shortBuffer = new short[bufferSize];
    recording = false;
    audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
          sampleRate,
          CHANNEL_IN_DEFAULT,
          ENCODING_PCM_16BIT,
            minBufferSize);
    // The detector searches lags up to half of bufferSize, so the lowest pitch it can find is
    // about 2 × sampleRate / bufferSize. For example, 44100 Hz with 4096 gives about 21.5 Hz.
    pitchDetector = new YinPitchDetector(sampleRate, bufferSize);
    tuner = new AudioSample(440.0);
    // A Handler on the main looper makes every listener callback run on the UI thread.
    handler = new Handler(Looper.getMainLooper());
  }

  public void start() {
    if (audioRecord != null) {
      recording = true;

      try {
        audioRecord.startRecording();
        thread = new Thread(new Runnable() {
          @Override
          public void run() {
            // The loop ends when recording is cleared or when a later start replaces the thread
            // field, so only the newest loop keeps reading.
            while (recording && thread == Thread.currentThread()) {

              // Blocks until samples arrive. The whole shortBuffer is converted whatever readCount
              // is.
              readCount = audioRecord.read(shortBuffer, 0, bufferSize);
              audioBuffer = toFloatArray(shortBuffer);
              result = pitchDetector.detectPitch(audioBuffer);
              // A block with no detected pitch gives -1, which is passed to the tuner unchanged.
              tuner.setFrequency(result.getPitch());

              // The posted task reads the shared tuner and result fields when it runs, and the
              // detector reuses one result object, so a callback can see values from a later
              // block.
              handler.post(new Runnable() {
                @Override
                public void run() {
                  if (tunerListener != null) {
                    tunerListener.onSample(tuner, result);
                  }
                }
              });
            }
          }
        });
        thread.start();
      } catch (Exception e) {
        // Clearing the flag here keeps onStart from firing when startRecording or thread creation
        // throws.
        recording = false;
        e.printStackTrace();
      }
    }

    // This is called only when recording actually started.
    if (recording && tunerListener != null) {
      tunerListener.onStart();
    }
  }

  /**
   * Uses the same loop as start, but reports raw pitch and probability instead of updating
   * the tuner. The pitch is -1 when nothing was detected.
   */
  public void startFrequencyDetection(){
    if (audioRecord != null) {
      recording = true;

      try {
        audioRecord.startRecording();
        // 开启子线程 和 while循环 发现音调
        thread = new Thread(new Runnable() {
          @Override
          public void run() {
            while (recording && thread == Thread.currentThread()) {
              // 1 录制音频
              readCount = audioRecord.read(shortBuffer, 0, bufferSize); // bufferSize = minBufferSize 字节缓冲区大小
              // 2 准备数据
              audioBuffer = toFloatArray(shortBuffer);
              // 3 算法查询音调
              result = pitchDetector.detectPitch(audioBuffer);
              // 4 频繁调用监听器和频繁UI更新(放在了主线程:频繁消耗资源)
              handler.post(new Runnable() {
                @Override
                public void run() {
                  if (pitchListener != null) {
                    pitchListener.onPitchSample(result.getPitch(), result.getProbability());
                  }
                }
              });
            }
          }
        });
        thread.start();
      } catch (Exception e) {
        recording = false;
        e.printStackTrace();
      }
    }

    // In this mode onStart still goes to the TunerListener.
    if (recording && tunerListener != null) {
      tunerListener.onStart();
    }
  }

  public void stop() {
    // The reading loop exits after its current read. onStop fires whether or not recording was
    // running.
    recording = false;
    if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
      audioRecord.stop();
    }
    if (tunerListener != null) {
      tunerListener.onStop();
    }
  }

  /**
   * Stops and remembers whether the tuner was running, so that a resume can start it again.
   */
  public void pause() {
    // Reads the flag before stop clears it.
    paused = recording;
    stop();
  }

  public boolean isPaused() {
    return paused;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void release() {
    recording = false;
    if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
      audioRecord.release();
    }
  }

  public boolean hasAudioRecord() {
    return audioRecord != null;
  }

  public boolean isReady() {
    // The reference alone is not enough, because the record's state is checked as well.
    return audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
  }
}
