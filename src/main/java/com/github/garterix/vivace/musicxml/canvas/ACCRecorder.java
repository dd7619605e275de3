/*
 * prepare opens a mono 16-bit 44100 Hz AudioRecord and reserves the header's 44 bytes at the start
 * of a truncated file. start runs a worker thread that reads buffers, keeps the peak for
 * getAmplitude and appends samples while counting them. stop joins that thread and then writes the
 * header from the count. The worker and callers share recording, maxAmplitude, writeError and
 * samplesWritten, and the limit listener is run on the main looper.
 */
package com.github.garterix.vivace.musicxml.canvas;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a file: it reads PCM through AudioRecord on a worker thread and
 * writes a 16-bit mono WAV file (the header's sizes are written on stop); only uncompressed
 * recording (create(false)) is made. Use: create, setOutputPath, prepare, start, getAmplitude while
 * running, stop, release.
 */
public class ACCRecorder {
    private static final int SAMPLE_RATE = 44100;
    /**
     * 12 bytes of RIFF header, 24 of fmt chunk and 8 of data chunk header, as writeHeader writes
     * them.
     */
    private static final int HEADER_SIZE = 44;

    public interface RecorderLimitListener {
        void onLimitReached();
    }

    private String outputPath;
    private int maxDurationMillis;
    private RecorderLimitListener limitListener;

    private AudioRecord audioRecord;
    private RandomAccessFile file;
    /**
     * In bytes; the worker's buffer holds half as many samples.
     */
    private int bufferSize;
    private Thread thread;
    /**
     * Volatile because stop, destroy and release clear it from other threads, and the worker
     * clears it on a write error or at the limit.
     */
    private volatile boolean recording;
    private volatile int maxAmplitude;
    /**
     * Handed from the worker to stop, which rethrows it after the join.
     */
    private volatile IOException writeError;
    /**
     * Written by the worker and read in stop only after thread.join, so the header gets the final
     * count.
     */
    private long samplesWritten;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ACCRecorder() {
    }

    public static ACCRecorder create(boolean compressed) {
        return new ACCRecorder();
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * 0 means no limit; on reaching the limit the recording stops writing and the listener is told
     * on the main thread.
     */
    public void setMaxDurationMillis(int maxDurationMillis) {
        this.maxDurationMillis = maxDurationMillis;
    }

    public void setLimitListener(RecorderLimitListener limitListener) {
        this.limitListener = limitListener;
    }

    /**
     * Opens the output file (truncated, with room for the header) and the recording device.
     */
    public void prepare() throws IOException {
        if (outputPath == null) {
            throw new IllegalStateException("no output path");
        }
        // At least 4096 bytes (2048 samples, about 46 ms at 44100 Hz); a negative error result
        // from getMinBufferSize also gives 4096.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // The device is released before throwing, so a failed prepare leaves nothing open.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new IllegalStateException("microphone not available");
        }
        file = new RandomAccessFile(outputPath, "rw");
        file.setLength(0);
        // Zeros hold the header's place so audio starts at byte 44; stop fills them in.
        file.write(new byte[HEADER_SIZE]);
        samplesWritten = 0;
    }

    public void start() {
        if (audioRecord == null || file == null) {
            throw new IllegalStateException("not prepared");
        }
        audioRecord.startRecording();
        // Cleared so an error from an earlier recording isn't thrown by this one's stop.
        writeError = null;
        recording = true;
        thread = new Thread() {
            @Override
            public void run() {
                short[] buffer = new short[bufferSize / 2];
                byte[] bytes = new byte[buffer.length * 2];
                // Limit in samples: 10000 ms gives 441000; 0 gives 0, meaning no limit.
                long maxSamples = (long) maxDurationMillis * SAMPLE_RATE / 1000;
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // Error codes and empty reads write nothing, and the loop reads again while
                    // recording is true.
                    if (read <= 0) {
                        continue;
                    }
                    int peak = 0;
                    for (int i = 0; i < read; i++) {
                        peak = Math.max(peak, Math.abs((int) buffer[i]));
                        // Little-endian: low byte first, as WAV stores 16-bit PCM.
                        bytes[i * 2] = (byte) buffer[i];
                        bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                    }
                    // Synchronized with getAmplitude, so a peak can't land between its read and
                    // its reset and be lost.
                    synchronized (ACCRecorder.this) { maxAmplitude = Math.max(maxAmplitude, peak); }
                    try {
                        file.write(bytes, 0, read * 2);
                    } catch (IOException e) {
                        // The loop ends and stop rethrows this error instead of writing a header.
                        writeError = e;
                        recording = false;
                        break;
                    }
                    samplesWritten += read;
                    // Checked after each whole buffer, so the file can run past the limit by up to
                    // one buffer.
                    if (maxSamples > 0 && samplesWritten >= maxSamples) {
                        recording = false;
                        if (limitListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    limitListener.onLimitReached();
                                }
                            });
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * The highest absolute sample value (0..32767) since the last call.
     */
    public synchronized int getAmplitude() {
        int ret = maxAmplitude;
        maxAmplitude = 0;
        return ret;
    }

    /**
     * Ends the recording and completes the file. Throws IllegalStateException when nothing was
     * started, as MediaRecorder does, so the caller drops the file.
     */
    public void stop() {
        // Null when start never ran or stop already ran.
        if (thread == null) {
            throw new IllegalStateException("not recording");
        }
        recording = false;
        try {
            // Joined before the device stops, so the worker's last read and write finish and
            // samplesWritten is final.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        audioRecord.stop();
        try {
            if (writeError != null) {
                // On this path the header is not written and the file stays open for release to
                // close.
                throw writeError;
            }
            writeHeader();
            file.close();
            file = null;
        } catch (IOException e) {
            throw new IllegalStateException("could not complete " + outputPath, e);
        }
    }

    public void release() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file = null;
        }
    }

    /**
     * Stops whatever runs and frees the device; the file stays as far as it was written.
     */
    public void destroy() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        release();
    }

    private void writeHeader() throws IOException {
        // Bytes of audio: 44100 samples give 88200, and the RIFF size below becomes 88200 + 36 =
        // 88236.
        long dataSize = samplesWritten * 2;
        file.seek(0);
        file.writeBytes("RIFF");
        writeIntLE((int) (dataSize + HEADER_SIZE - 8));
        file.writeBytes("WAVEfmt ");
        writeIntLE(16);
        writeShortLE(1);            // PCM
        writeShortLE(1);            // mono
        writeIntLE(SAMPLE_RATE);
        // 44100 samples per second times 2 bytes per mono sample.
        writeIntLE(SAMPLE_RATE * 2); // byte rate
        writeShortLE(2);            // block align
        writeShortLE(16);           // bits per sample
        file.writeBytes("data");
        writeIntLE((int) dataSize);
    }

    private void writeIntLE(int v) throws IOException {
        // Lowest byte first, the byte order WAV header fields use.
        file.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }

    private void writeShortLE(int v) throws IOException {
        file.write(new byte[]{(byte) v, (byte) (v >> 8)});
    }
}
