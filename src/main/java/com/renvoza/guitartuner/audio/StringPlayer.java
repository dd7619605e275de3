/*
 * Turns queued playing commands into a continuous mono 16-bit audio stream using two threads.
 * Callers queue Commands with addCommand from any thread. The synth thread drains them every 46
 * samples, turns them into pluck, pitch and mute calls on the SoundSource, and fills PCM buffers
 * from its nextSample. Each filled buffer passes through a one-slot blocking queue to the audio
 * thread, which writes it to an AudioTrack, so at most one finished buffer waits ahead of
 * playback. Nothing sounds until start is called, and stop ends both threads.
 */
package com.renvoza.guitartuner.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StringPlayer {

    /**
     * Filled by addCommand on any thread and drained only by the synth thread, hence a concurrent
     * queue.
     */
    private Queue<Command> commands;
    private Thread synthThread;
    private Thread audioThread;
    private SoundSource synth;
    /**
     * Static, so it is shared by every StringPlayer: stop on one instance also ends the audio loop
     * of any other instance.
     */
    private volatile static boolean playing = false;
    /**
     * Capacity 1: put blocks the synth thread until the audio thread has taken the previous
     * buffer, which paces synthesis to playback.
     */
    private BlockingQueue<short[]> buffers;
    private double pickPosition;

    public StringPlayer(SoundSource synth, double pickPosition) {
        this.synth = synth;
        this.commands = new ConcurrentLinkedQueue<Command>();
        this.buffers = new LinkedBlockingQueue<short[]>(1);
        this.pickPosition = pickPosition;
        // Clamped into 0.4 to 0.8, so 0.3 becomes 0.4 and 0.9 becomes 0.8.
        if (this.pickPosition < 0.4) this.pickPosition = 0.4;
        if (this.pickPosition > 0.8) this.pickPosition = 0.8;
    }

    /**
     * Runs on the synth thread; the private arrays below are read and written only from this
     * runnable's run loop.
     */
    Runnable synthRunnable = new Runnable() {
        // Per-string countdown in control ticks. pluckString sets it to 3600, and the string is
        // muted when it reaches 0, about 3.76 s later (3600 × 46 samples at 44100 Hz).
        private int[] fretTimers = new int[6];

        // Rows are string indices 0 (high E) to 5 (low E) and columns are frets 0 to 20, each a
        // semitone above the last; indexing a fret outside 0 to 20 throws.
        private double[][] stringFrequencies = new double[][]{
                // E4
                {329.628, 349.228, 369.994, 391.995, 415.305, 440.000, 466.164, 493.883, 523.251, 554.365, 587.330, 622.254, 659.255, 698.456, 739.989, 783.991, 830.609, 880.000, 932.328, 987.767, 1046.5},
                // B3
                {246.942, 261.626, 277.183, 293.665, 311.127, 329.628, 349.228, 369.994, 391.995, 415.305, 440.000, 466.164, 493.883, 523.251, 554.365, 587.330, 622.254, 659.255, 698.456, 739.989, 783.991},
                // G3
                {195.998, 207.652, 220.000, 233.082, 246.942, 261.626, 277.183, 293.665, 311.127, 329.628, 349.228, 369.994, 391.995, 415.305, 440.000, 466.164, 493.883, 523.251, 554.365, 587.330, 622.254},
                // D3
                {146.832, 155.563, 164.814, 174.614, 184.997, 195.998, 207.652, 220.000, 233.082, 246.942, 261.626, 277.183, 293.665, 311.127, 329.628, 349.228, 369.994, 391.995, 415.305, 440.000, 466.164},
                // A2
                {110.000, 116.541, 123.471, 130.813, 138.591, 146.832, 155.563, 164.814, 174.614, 184.997, 195.998, 207.652, 220.000, 233.082, 246.942, 261.626, 277.183, 293.665, 311.127, 329.628, 349.228},
                // E2
                {82.4069, 87.3071, 92.4986, 97.9989, 103.826, 110.000, 116.541, 123.471, 130.813, 138.591, 146.832, 155.563, 164.814, 174.614, 184.997, 195.998, 207.652, 220.000, 233.082, 246.942, 261.626}
        };
        // The fret each string sounds at when plucked without a pending fret. Only Chord sets it,
        // and it starts at 0, the open string.
        private int[] fretStates = new int[7];
        // One-shot fret per string queued by Press1, where -1 means none. pluckString consumes it,
        // and Chord clears all of them.
        private int[] pendingFrets = new int[]{-1, -1, -1, -1, -1, -1};

        private void dispatchQueued() {
            // The size is read once, so only commands already queued run this tick; commands
            // offered meanwhile wait for the next tick.
            int commandCount = commands.size();
            if (commandCount == 0) return;
            for (int i = 0; i < commandCount; i++) {
                Command cmd = commands.poll();
                applyCommand(cmd);
            }

        }

        private void stopString(int sound) {
            synth.mute(sound);
        }

        // Maps 1-based string numbers 1 (high E) through 6 (low E) onto indices 0 to 5; any other
        // number is ignored.
        private void pluckStringNumber(int stringNumber, boolean addMuteDelay) {
            switch (stringNumber) {
                case 1: {
                    pluckString(0);//HighE
                    break;
                }
                case 2: {
                    pluckString(1);//B
                    break;
                }
                case 3: {
                    pluckString(2); //G
                    break;
                }
                case 4: {
                    pluckString(3);//D
                    break;
                }
                case 5: {
                    pluckString(4);//A
                    break;
                }
                case 6: {
                    pluckString(5);//LOWE
                    break;
                }
            }

        }

        private void applyCommand(Command cmd) {
            if (cmd == null) return;
            switch (cmd.type) {
                case Setting: {
                    break;
                }
                // Values hold one fret per string index, and -2 leaves that string silent. For
                // example, {0, 1, 0, 2, 3, -2} stores those frets, then plucks indices 0 to 4 and
                // skips low E. A null array plucks all six strings at their stored frets.
                case Chord: {
                    int[] frets = cmd.values;

                    if (frets != null && frets.length > 0) {
                        setStringFrets(frets, false, -1);
                    }
                    for (int i = 0; i < 6; i++) {
                        if (frets != null && frets[i] == -2) continue;
                        pluckString(i);
                    }
                    // Pending frets are cleared after the strum, including those of skipped
                    // strings, so Press1 values never outlive the next chord.
                    for (int i = 0; i < 6; i++) {
                        pendingFrets[i] = -1;
                    }
                    break;
                }
                case Play: {
                    // Values are 1-based string numbers plucked in order. For example, {6, 4}
                    // plucks low E and then D, each at its pending or stored fret.
                    int[] strings = cmd.values;
                    if (strings != null) {
                        for (int i = 0; i < strings.length; i++) {
                            pluckStringNumber(strings[i], false);
                        }
                    }
                    break;
                }
                case Wait: {
                    break;
                }
                case Press0: {
                    break;
                }
                case Press1: {
                    // Pairs of 0-based string index and fret are stored for the next pluck of that
                    // string, and nothing sounds now. For example, {5, 3} makes the next low E
                    // pluck use fret 3.
                    int[] values = cmd.values;
                    for (int i = 0; i < values.length; i += 2) {
                        int stringNumber = values[i];
                        int toFret = values[i + 1];
                        pendingFrets[stringNumber] = toFret;
                    }
                    break;
                }
                case Press2: {
                    // Uses the same pairs as Press1, but the new frequency goes to the sounding
                    // string at once, without replucking and without touching the mute timer.
                    int[] values = cmd.values;
                    for (int i = 0; i < values.length; i += 2) {
                        int stringNumber = values[i];
                        int toFret = values[i + 1];
                        playFret(stringNumber, toFret);
                    }
                    break;
                }
                case AutoPlay: {
                    break;
                }
                case AutoPlay2: {
                    break;
                }
                case AutoPlayStop: {
                    break;
                }
                case DoubleNum: {
                    // values[0] is a 1-based string number and values[1] is a fret. The string is
                    // plucked at once, bypassing pending frets and without restarting its mute
                    // timer.
                    pressFret(cmd.values[0] - 1, cmd.values[1]);
                    break;
                }
                default:
                    break;
            }
        }

        // Copies the first six entries into fretStates only when at least six are given; shorter
        // arrays leave the stored frets unchanged.
        private void setStringFrets(int[] soundstateArray, boolean isChord, int fretDuration) {
            if (soundstateArray != null && soundstateArray.length > 5) {
                for (int i = 0; i < 6; i++) {
                    fretStates[i] = soundstateArray[i];
                }
            }
        }

        // A pending Press1 fret is used once and then cleared; otherwise the chord fret is used.
        // Every pluck restarts the 3600-tick mute countdown.
        private void pluckString(int stringNumber) {
            if (pendingFrets[stringNumber] > -1) {
                pressFret(stringNumber, pendingFrets[stringNumber]);
                pendingFrets[stringNumber] = -1;
            } else {
                pressFret(stringNumber, fretStates[stringNumber]);
            }
            fretTimers[stringNumber] = 3600;
        }

        private void playFret(int stringNumber, int fret) {
            synth.setFrequency(stringFrequencies[stringNumber][fret], stringNumber);
        }

        private void pressFret(int stringNumber, int fret) {
            // A negative fret still plucks, through pluckWithPitch with the open-string frequency
            // as its pitch argument. For example, fret -1 on index 2 passes 195.998.
            if (fret < 0) {
                synth.pluckWithPitch(pickPosition, stringNumber, stringFrequencies[stringNumber][0]);
            } else {
                synth.pluck(stringFrequencies[stringNumber][fret], pickPosition, stringNumber);
            }
        }


        @Override
        public void run() {
            // getMinBufferSize returns bytes, and 16-bit mono uses two bytes per sample, so each
            // buffer holds half that many shorts.
            int minBufferBytes = AudioTrack.getMinBufferSize(AudioConfig.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The five buffers are reused in turn, so a buffer just queued is not written again
            // until four others have been filled.
            short[][] pool = new short[5][];
            for (int i = 0; i < 5; i++) {
                pool[i] = new short[minBufferBytes / 2];
            }
            int poolCounter = 0;
            int counterPos = 0;
            while (!Thread.interrupted()) {
                short[] buffer = pool[poolCounter++];
                poolCounter = poolCounter % 5;
                for (int i = 0; i < buffer.length; i++) {
                    // counterPos counts 0 to 45 before the test passes, so one control tick runs
                    // every 46 samples, about 959 per second at 44100 Hz. Commands and mute timers
                    // are handled only at this granularity.
                    if (counterPos++ > 44) {
                        for (int j = 0; j < 6; j++) {
                            if (fretTimers[j] > 0) {
                                fretTimers[j]--;
                                // Muting happens once, on the tick that takes the timer from 1 to
                                // 0; strings already at 0 are left alone.
                                if (fretTimers[j] == 0) {
                                    stopString(j);
                                }
                            }

                        }
                        dispatchQueued();
                        counterPos = 0;
                    }
                    // nextSample is scaled by 32767 and truncated, so 0.5 becomes 16383.
                    buffer[i] = (short) (synth.nextSample() * Short.MAX_VALUE);
                }
                try {
                    buffers.put(buffer);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    public void start() {
        // playing must be set before the audio thread starts, or its loop would exit at once.
        playing = true;
        // The synth thread is created when none is running; stop ends it.
        if (synthThread == null) {
            synthThread = new Thread(synthRunnable);
            synthThread.start();
        }
        // An existing audio thread is interrupted and replaced, and the new thread takes over the
        // buffer queue. The old thread stops and releases its own AudioTrack as it exits.
        if (audioThread != null) {
            audioThread.interrupt();
            audioThread = null;
        }
        audioThread = new Thread(audioRunnable);
        audioThread.start();

    }

    Runnable audioRunnable = new Runnable() {
        @Override
        public void run() {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            int minBufferBytes = AudioTrack.getMinBufferSize(AudioConfig.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The track buffer has the minimum size, which is the same byte count each synth
            // buffer holds.
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AudioConfig.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferBytes, AudioTrack.MODE_STREAM);
            audioTrack.play();

            short[] buffer = null;
            // Either an interrupt or a cleared playing flag ends the loop. playing is checked only
            // between buffers, so a blocked take needs the interrupt.
            while (!Thread.interrupted() && playing) {
                try {
                    buffer = buffers.take();
                } catch (InterruptedException e) {
                    break;
                }
                if (buffer != null) audioTrack.write(buffer, 0, buffer.length);
            }
            // Reached after either exit from the loop, so the thread that created the track also
            // stops and releases it.
            audioTrack.stop();
            audioTrack.release();
        }
    };

    /**
     * Does not block. The command takes effect at the synth thread's next control tick, up to 46
     * samples later, or after start if no synth thread is running.
     */
    public void addCommand(Command command) {
        commands.offer(command);
    }

    /**
     * Interrupting both threads unblocks take and put. The references are dropped so a later start
     * creates fresh threads, while queued commands stay in the queue for them.
     */
    public void stop() {
        playing = false;
        if (audioThread != null) {
            audioThread.interrupt();
            audioThread = null;
        }
        if (synthThread != null) {
            synthThread.interrupt();
            synthThread = null;
        }
    }

}
