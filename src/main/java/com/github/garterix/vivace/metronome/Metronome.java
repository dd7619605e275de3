/*
 * Plays an audible beat in step with a MIDI transport's playback position. start3 loads the beat
 * samples chosen from the song's notation settings and applies the volume. It then starts a
 * background thread that polls the transport about every 10 ms, finds the current beat within the
 * current measure and plays a strong or weak sample once per beat. The thread keeps going only
 * while shouldTick holds, so setActive(false), stop or a halted transport ends it. MediaPlayer
 * instances are cached per asset path in the players map, which start3 creates and stop releases
 * and clears; setTimeline must be called before start3.
 */
package com.github.garterix.vivace.metronome;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.ralleza.MainActivity;
import com.ralleza.PermissionRequest;
import com.github.garterix.vivace.activity.ACCRealMusicActivity;
import com.github.garterix.vivace.musicxml.model.TrackSettings;
import com.github.garterix.vivace.musicxml.util.ActivityProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.qualezo.tuxguitar.player.base.MidiPlayer;
import org.qualezo.tuxguitar.song.models.MeasureHeader;
import org.qualezo.tuxguitar.song.models.TrackMeasure;

public class Metronome {

    /**
     * Set through setActive; one of the three conditions shouldTick requires.
     */
    private boolean active;
    private MidiPlayer transport;
    /**
     * start3 starts a polling thread only while this is false; stop and the thread's own exit
     * clear it.
     */
    private boolean running;
    private PlaybackController timeline;
    /**
     * Whether the downbeat gets its own sample. Every loadSounds call overwrites it from the
     * notation settings, so a value from setStrongTone lasts only until the next load.
     */
    private boolean strongTone;
    private AssetManager assets ;
    private int baseVolume;
    private MediaPlayer strongPlayer;
    private MediaPlayer weakPlayer;
    /**
     * Prepared players keyed by asset path, so switching sound sets reuses players already built;
     * null until the first start3.
     */
    private Map<String,MediaPlayer> players;
    private int volume;
    private boolean stopRequested;
    private boolean enabled;

    private int channel;

    private int strongPitch;
    private int weakPitch;

    private String strongSound;
    private String weakSound;

    /**
     * Starts inactive with the default tick samples; loadSounds later replaces both paths from the
     * song's settings.
     */
    public Metronome(final MidiPlayer transport) {
        this.transport = transport;
        this.active = false;
        this.baseVolume = 100;
        this.channel = -1;
        strongSound = "tick/jiepaiqi1.wav";
        weakSound = "tick/jiepaiqi2.wav";
    }


    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * All three must hold for the polling loop to continue; clearing any one ends the thread at
     * its next check.
     */
    public boolean shouldTick() {

        return this.active && this.running && this.transport.isRunning();
    }

    /**
     * If the sample is still sounding from the previous beat it is rewound to 0, otherwise it is
     * started. A missing player triggers loadSounds first. On any failure both references are
     * cleared so the next tick goes through loadSounds again, which returns cached players from
     * the map where present.
     */
    private synchronized void playTick(boolean b) {
        try{
            MediaPlayer mp;
            if(b){
                if(strongPlayer==null)
                    this.loadSounds();
                mp = strongPlayer;
            }else{
                if(weakPlayer==null)
                    this.loadSounds();
                mp = weakPlayer;
            }
            if(mp.isPlaying()){
                mp.seekTo(0);
            }else{
                mp.start();
            }
        }catch(Exception e){
            //skip this sound
            e.printStackTrace();
            strongPlayer=null;
            weakPlayer = null;
        }
    }


    /**
     * Takes the level from the settings' pan value and scales it to MediaPlayer's 0..1 gain, e.g.
     * 80 gives 0.8 on both channels, for every cached player. Needs the players map, which start3
     * creates before calling this.
     */
    public synchronized void applyVolume(){
        this.volume = timeline.getSongModel().getNotationEngine().getPanValue();
        if(!players.isEmpty()){
            for(Map.Entry<String,MediaPlayer> mp:players.entrySet()){
                MediaPlayer player = mp.getValue();
                player.setVolume(volume*1.0f/100, volume*1.0f/100);
            }

        }
    }

    public void setTimeline(PlaybackController timeline) {
        this.timeline = timeline;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Picks both asset paths from the settings' offset (1, 2, or any other value for the default
     * tick set) and sync flag. With sync on, the downbeat gets a separate sample; with it off, the
     * strong and weak paths are identical. Each path is looked up in the cache, and a player is
     * opened from the asset, prepared and cached only when absent. Requires setTimeline and a
     * non-null players map.
     */
    public synchronized void loadSounds() {
        TrackSettings settings = this.timeline.getSongModel().getNotationEngine();
        int offset = settings.getOffset();
        strongTone = settings.isSync();
        if(offset==1){
            if(strongTone){
                strongSound = "wav/tone_ff1.wav";
            }else{
                strongSound = "wav/tone_ff3.wav";
            }
            weakSound = "wav/tone_ff3.wav";
        }else if(offset==2){
            if(strongTone){
                strongSound = "wav/tone_gg1.wav";
            }else{
                strongSound = "wav/tone_gg3.wav";
            }
            weakSound = "wav/tone_gg3.wav";
        }else{//default
            if(strongTone){
                strongSound = "tick/jiepaiqi1.wav";
            }else{
                strongSound = "tick/jiepaiqi2.wav";
            }
            weakSound = "tick/jiepaiqi2.wav";
        }

        // The asset manager is fetched once from the timeline's context and reused for later
        // loads.
        if(this.assets == null){
            this.assets = this.timeline.getAppContext().getResources().getAssets();
        }
        MediaPlayer strongTemp = players.get(strongSound);
        if(strongTemp==null){
            strongTemp = new MediaPlayer();
            try {
                AssetFileDescriptor afd = assets.openFd(strongSound);
                strongTemp.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                strongTemp.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            players.put(strongSound, strongTemp);
        }
        strongPlayer = strongTemp;

        // When both paths are the same, this lookup finds the player just cached above, so both
        // beats share one MediaPlayer.
        MediaPlayer weakTemp = players.get(weakSound);
        if(weakTemp==null){
            weakTemp = new MediaPlayer();
            try {
                AssetFileDescriptor afd = assets.openFd(weakSound);
                weakTemp.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();

                weakTemp.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            players.put(weakSound,weakTemp);
        }
        weakPlayer = weakTemp;
    }

    public void setStrongTone(boolean strongTone) {
        this.strongTone = strongTone;

    }


    /**
     * Loads samples and applies volume first. It then hands a PermissionRequest with empty
     * callbacks to runOnActivity of MainActivity or of ACCRealMusicActivity, depending on what the
     * context resolves to. Last, it starts the polling thread unless running is already set.
     */
    public void start3(){

        if(this.players==null){
            this.players = new HashMap<String,MediaPlayer>();
        }

        this.loadSounds();

        this.applyVolume();


        Activity activity = ActivityProvider.getActivity(this.timeline.getAppContext());
        PermissionRequest runnable = new PermissionRequest(true){

            @Override
            public void onRetry() {

            }

            @Override
            public void onGranted() {
            }
        };
        if(activity instanceof MainActivity){
            MainActivity.runOnActivity(this.timeline.getAppContext(), runnable);
        }else{
            ACCRealMusicActivity.runOnActivity(this.timeline.getAppContext(),runnable);
        }
        if(!running){
            // Set here, before the thread starts, so a second start3 call in between does not
            // start another thread.
            running = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        running = true;
                        // Local object used only for the timed waits below; nothing else
                        // synchronizes on it.
                        Object lock = new Object();
                        // -1 lets beat 0 of the first measure sound; afterwards it keeps a beat
                        // from sounding again across the 10 ms polls.
                        int previousTick = -1;
                        // A sync phase holds back ticks until playback lines up with a beat
                        // boundary.
                        boolean sync = true;
                        int firstTick = -1;
                        while (shouldTick()) {
                            MeasureHeader lastBeat = null;
                            TrackMeasure tuxSongModel = timeline.getTuxSongModel();
                            if(tuxSongModel!=null){
                                lastBeat = tuxSongModel.getHeader();
                            }
                            if (lastBeat != null) {
                                int ticks = lastBeat.getTimeSignature().getNumerator();
                                long songPosition = transport.getTickPosition();
                                //ticks 已流逝过的
                                long compositionTicks = songPosition - lastBeat.getStart();
                                long ticks2 = lastBeat.getTimeSignature().getDenominator().getTime();
                                //节拍
                                int ticksSinceCurrentPosition = (int) (compositionTicks / ticks2);
                                if (sync) {
                                    //延迟
                                    long delayTicks = compositionTicks - ticksSinceCurrentPosition * ticks2;
                                    // Continuing the example, a remainder of 40 ticks is within
                                    // 100, so the sync phase ends at once. At position 6000 the
                                    // remainder is 240, so firstTick becomes 3 and ticking waits
                                    // until beat index 3 is reached.
                                    if (Math.abs(delayTicks) > 100 && firstTick == -1) {

                                        if (firstTick == -1) {
                                            firstTick = ticksSinceCurrentPosition;
                                            firstTick ++;
                                        }
                                    } else {
                                        if (firstTick == -1)// 100毫秒之内同走
                                            sync = false;
                                        else if (firstTick == ticksSinceCurrentPosition) {
                                            // reached the expected first beat
                                            sync = false;
                                        }
                                    }
                                } else {
                                    // Allowed distance in ticks between the position and the
                                    // beat's start for the tick to sound; with tempo 120 and a
                                    // tempo percent of 100 it is 5.76E07 / 12000 = 4800.
                                    int timeWindow = (int) (5.76E07F / (lastBeat.getTempo().getValue() * transport.getTempoPercent()));
                                    //保证时间小于该节拍
                                    if (ticksSinceCurrentPosition < ticks && ticksSinceCurrentPosition != previousTick) {
                                        if (Math.abs((songPosition - lastBeat.getStart()) - ticksSinceCurrentPosition * ticks2) < timeWindow) {
                                            tickOnce(lock,ticksSinceCurrentPosition == 0);
                                            previousTick = ticksSinceCurrentPosition;
                                        }
                                    }
                                }
                            }
                            // The timed wait sets the poll interval to about 10 ms.
                            synchronized (lock) {
                                lock.wait(10);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }finally {
                        // Clearing running lets a later start3 start a fresh thread.
                        running = false;
                    }
                }

                // Plays one beat through playTick; the strong sample is used only for beat 0 and
                // only when strongTone is set.
                private void tickOnce(Object lock, boolean b) {
                    try {
                        stopRequested = true;
                        if (!stopRequested) {
                            int pitch;
                            int velocity = 95;
                            if(strongTone && b){
                                pitch = strongPitch;
                            }else{
                                pitch = weakPitch;
                            }
                            //虚拟乐器播放
                            transport.getOutputTransmitter().sendNoteOn(channel, pitch, velocity, -1, false);
                            synchronized (lock) {
                                lock.wait((long) (1));
                            }
                            transport.getOutputTransmitter().sendNoteOff(channel, pitch, velocity, -1, false);
                        } else {
                            if(strongTone && b){
                                playTick(true);
                            }else{
                                playTick(false);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }.start();
        }
    }


    /**
     * Ends the polling loop at its next check, releases every cached player and empties the cache,
     * so the next start3 builds fresh players. Nulling the two references makes a late tick reload
     * rather than use a released player.
     */
    public synchronized void stop() {
        this.running = false;
        strongPlayer = null;
        weakPlayer = null;
        //停止 定时器
        if(!players.isEmpty()){
            for(Map.Entry<String,MediaPlayer> mp:players.entrySet()){
                MediaPlayer player = mp.getValue();
                player.release();
            }
        }
        players.clear();
    }

}
