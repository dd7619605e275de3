/*
 * Caches playback and display settings in fields and writes each change through to a
 * PreferenceStore, while load reads the cached settings back with their defaults. Per-track
 * program, single, mute, current and volume settings exist for tracks 19, 21, 22, 23, 24 and 35.
 * They are reached either by track number through the switch setters or by source id through the
 * *At, has* and query methods, which map an id to a track. Keys are built by trackKey and
 * channelKey. setPreferences must run before the persisting setters and the source-id methods,
 * which use the store without a null check.
 */
package com.github.garterix.vivace.musicxml.model;

import com.b.preferences.PreferenceStore;
import com.github.garterix.vivace.metronome.PlaybackController;

public class TrackSettings {


	private PlaybackController output;

    /**
     * Writes under channelKey(100), which is "ACC100"; load reads this key with a default of true.
     */
    public void setEnabled(boolean e){
        enabled=e;
        store.putBoolean(channelKey(100), e);
    }
    private boolean enabled;
    public boolean isEnabled(){
        return enabled;
    }
	
	private PreferenceStore store;

    /**
     * Joins the parts without separators: track 19 and "mute" give "ACC19mute".
     */
    private String trackKey(int track, String key){
        return "ACC" + track + key;
    }
    /**
     * Used both for track volumes (track 22 gives "ACC22") and for global settings numbered 1 to
     * 8, 15 to 18 and 100, so track numbers and setting numbers share one key space.
     */
    private String channelKey(int track){
        return "ACC" + track;
    }

    // negative source ids map to track 35, all others to source_id / 8 + 19
    public int getTrackProgram(int source_id) {
        // Java division truncates toward zero, so ids 0 to 7 give track 19, 8 to 15 give 20, and
        // 16 to 23 give 21. The sign check overrides the sum afterwards, because -3 would
        // otherwise also give 19. Negative ids always reach 35 and the others reach at least 19,
        // so a mapped track never lands on settings 1 to 18.
        int trackNumber = source_id/8;
        trackNumber += 19;
        if(source_id<0){
            trackNumber = 35;
        }
        // Reads the store, not the cached program fields, and falls back to the id itself when no
        // key exists: id 12 with no "ACC20program" entry returns 12.
        return store.getInt(trackKey(trackNumber, "program"), source_id);
    }
    public boolean isTrackSingle(int source_id) {
        int trackNumber = source_id/8;
        trackNumber += 19;
        if(source_id<0){
            trackNumber = 35;
        }
        // Like the other source-id queries, this reads the store directly, so it sees a write from
        // any setter without needing load.
        return store.getBoolean(trackKey(trackNumber, "single"), false);
    }
    public boolean isTrackMuted(int source_id) {
        int trackNumber = source_id/8;
        trackNumber += 19;
        if(source_id<0){
            trackNumber = 35;
        }
        return store.getBoolean(trackKey(trackNumber, "mute"), false);
    }
    public boolean isTrackCurrent(int source_id) {
        int trackNumber = source_id/8;
        trackNumber += 19;
        if(source_id<0){
            trackNumber = 35;
        }
        return store.getBoolean(trackKey(trackNumber, "current"), false);
    }
    private int track19Program;
	public void setTrack19Program(int trackProgram) {
		this.track19Program = trackProgram;
		// Writes "ACC19program", the key that getTrackProgram reads for ids 0 to 7.
		this.store.putInt(trackKey(19,"program"), trackProgram);
	}
	
	public void setTrackProgram(int track, int progId){
		// Only the six tracks that have fields are handled; any other number, such as 20, falls
		// through the switch and nothing is stored. setTrackSingle and setTrackMute dispatch the
		// same way.
		switch(track) {
		case 19: setTrack19Program(progId); break;
		case 21: setTrack21Program(progId); break;
		case 22: setTrack22Program(progId); break;
		case 23: setTrack23Program(progId); break;
		case 24: setTrack24Program(progId); break;
		case 35: setTrack35Program(progId); break;
		}
	}
	
	private boolean track19Single;
	public boolean isTrack19Single() {
		return track19Single;
	}
	public void setTrack19Single(boolean single) {
		this.track19Single = single;
		this.store.putBoolean(trackKey(19,"single"), single);
	}
	
	public void setTrackSingle(int track, boolean single){
		switch(track) {
		case 19: setTrack19Single(single); break;
		case 21: setTrack21Single(single); break;
		case 22: setTrack22Single(single); break;
		case 23: setTrack23Single(single); break;
		case 24: setTrack24Single(single); break;
		case 35: setTrack35Single(single); break;
		}
	}
	
	private boolean track19Mute;
	public boolean isTrack19Muted() {
		return track19Mute;
	}
	public void setTrack19Mute(boolean track19Single) {
		this.track19Mute = track19Single;
		this.store.putBoolean(trackKey(19,"mute"), track19Single);
	}

	public void setTrackMute(int track, boolean mute){
		switch(track) {
		case 19: setTrack19Mute(mute); break;
		case 21: setTrack21Mute(mute); break;
		case 22: setTrack22Mute(mute); break;
		case 23: setTrack23Mute(mute); break;
		case 24: setTrack24Mute(mute); break;
		case 35: setTrack35Mute(mute); break;
		}
	}
	private boolean track19Current;
	public boolean isTrack19Current() {
		return track19Current;
	}
	public void setTrack19Current(boolean track19Current) {
		// setCurrent calls this with false whenever another track becomes current.
		this.track19Current = track19Current;
        this.store.putBoolean(trackKey(19,"current"), track19Current);
	}
	
	// only one track can be current at a time
	public void setCurrent(int track, boolean current){
		// Passing false touches only the named track, so it is possible for no track to be
		// current; passing true clears the other five in both the fields and the store. An unknown
		// track number changes nothing.
		switch(track) {
            case 19:
                setTrack19Current(current);
                if (current){
                    setTrack21Current(false);
                    setTrack22Current(false);
                    setTrack23Current(false);
                    setTrack24Current(false);
                    setTrack35Current(false);
                }
                break;
		case 21:
            setTrack21Current(current);
            if(current){
                setTrack19Current(false);
                setTrack22Current(false);
                setTrack23Current(false);
                setTrack24Current(false);
                setTrack35Current(false);
            }
            break;
		case 22:
            setTrack22Current(current);
            if(current){
                setTrack19Current(false);
                setTrack21Current(false);
                setTrack23Current(false);
                setTrack24Current(false);
                setTrack35Current(false);
            }
            break;
		case 23:
            setTrack23Current(current);
            if(current){
                setTrack19Current(false);
                setTrack21Current(false);
                setTrack22Current(false);
                setTrack24Current(false);
                setTrack35Current(false);
            }
            break;
		case 24:
            setTrack24Current(current);
            if(current){
                setTrack19Current(false);
                setTrack21Current(false);
                setTrack22Current(false);
                setTrack23Current(false);
                setTrack35Current(false);
            }
            break;
		case 35:
            setTrack35Current(current);
            if(current){
                setTrack19Current(false);
                setTrack21Current(false);
                setTrack22Current(false);
                setTrack23Current(false);
                setTrack24Current(false);
            }
            break;
		}
	}
	
	private int track19Volume;
	public int getTrack19Volume() {
		return track19Volume;
	}
	/**
	 * Track volumes live under the bare channelKey(n) rather than a trackKey suffix, so "ACC19"
	 * holds track 19's volume.
	 */
	public void setTrack19Volume(int trackVolume) {
		this.track19Volume = trackVolume;
		this.store.putInt(channelKey(19), trackVolume);
	}
	
	public void setTrackVolume(int track, float volume){
		// Scales a 0-to-1 fraction to a percentage and truncates: 0.8 gives 80 and 0.999 gives 99.
		int val = (int) (100*volume);
		switch(track) {
		case 19: setTrack19Volume(val); break;
		case 21: setTrack21Volume(val); break;
		case 22: setTrack22Volume(val); break;
		case 23: setTrack23Volume(val); break;
		case 24: setTrack24Volume(val); break;
		case 35: setTrack35Volume(val); break;
		// 16 is not a track here; it writes the pan value, which shares channelKey numbering with
		// the volumes.
		case 16: setPanValue(val); break;
		}
	}
	
	/**
	 * Takes the percentage as is and has no pan case for 16.
	 */
	public void setTrackVolumeInt(int track, int volume){
		switch(track) {
		case 19: setTrack19Volume(volume); break;
		case 21: setTrack21Volume(volume); break;
		case 22: setTrack22Volume(volume); break;
		case 23: setTrack23Volume(volume); break;
		case 24: setTrack24Volume(volume); break;
		case 35: setTrack35Volume(volume); break;
		}
	}
	
	/**
	 * Tracks 21, 22, 23, 24 and 35 repeat track 19's pattern: each setter updates its field and
	 * then writes the matching trackKey entry, or the channelKey entry for volume.
	 */
	private int track21Program;
    public void setTrack21Program(int trackProgram) {
        this.track21Program = trackProgram;
        this.store.putInt(trackKey(21,"program"), trackProgram);
    }
    private boolean track21Single;
    public boolean isTrack21Single() {
        return track21Single;
    }
    public void setTrack21Single(boolean single) {
        this.track21Single = single;
        this.store.putBoolean(trackKey(21,"single"), single);
    }
    private boolean track21Mute;
    public boolean isTrack21Mute() {
        return track21Mute;
    }
    public void setTrack21Mute(boolean track21Single) {
        this.track21Mute = track21Single;
        this.store.putBoolean(trackKey(21,"mute"), track21Single);
    }
    private boolean track21Current;
    public boolean isTrack21Current() {
        return track21Current;
    }
    public void setTrack21Current(boolean b) {
        this.track21Current = b;
        this.store.putBoolean(trackKey(21,"current"), b);
    }
    private int track21Volume;
    public int getTrack21Volume() {
        return track21Volume;
    }
    public void setTrack21Volume(int e) {
        this.track21Volume = e;
        this.store.putInt(channelKey(21), e);
    }

    private int track22Program;
    public void setTrack22Program(int trackProgram) {
        this.track22Program = trackProgram;
        this.store.putInt(trackKey(22,"program"), trackProgram);
    }
    private boolean track22Single;
    public boolean isTrack22Single() {
        return track22Single;
    }
    public void setTrack22Single(boolean single) {
        this.track22Single = single;
        this.store.putBoolean(trackKey(22,"single"), single);
    }
    private boolean track22Mute;
    public boolean isTrack22Mute() {
        return track22Mute;
    }
    public void setTrack22Mute(boolean e) {
        this.track22Mute = e;
        this.store.putBoolean(trackKey(22,"mute"), e);
    }
    private boolean track22Current;
    public boolean isTrack22Current() {
        return track22Current;
    }
    public void setTrack22Current(boolean b) {
        this.track22Current = b;
        this.store.putBoolean(trackKey(22,"current"), b);
    }
    private int track22Volume;
    public int getTrack22Volume() {
        return track22Volume;
    }
    public void setTrack22Volume(int e) {
        this.track22Volume = e;
        this.store.putInt(channelKey(22), e);
    }

    private int track23Program;
    public void setTrack23Program(int trackProgram) {
        this.track23Program = trackProgram;
        this.store.putInt(trackKey(23,"program"), trackProgram);
    }
    private boolean track23Single;
    public boolean isTrack23Single() {
        return track23Single;
    }
    public void setTrack23Single(boolean single) {
        this.track23Single = single;
        this.store.putBoolean(trackKey(23,"single"), single);
    }
    private boolean track23Mute;
    public boolean isTrack23Muted() {
        return track23Mute;
    }
    public void setTrack23Mute(boolean e) {
        this.track23Mute = e;
        this.store.putBoolean(trackKey(23,"mute"), e);
    }
    private boolean track23Current;
    public boolean isTrack23Current() {
        return track23Current;
    }
    public void setTrack23Current(boolean b) {
        this.track23Current = b;
        this.store.putBoolean(trackKey(23,"current"), b);
    }
    private int track23Volume;
    public int getTrack23Volume() {
        return track23Volume;
    }
    public void setTrack23Volume(int e) {
        this.track23Volume = e;
        this.store.putInt(channelKey(23), e);
    }

    private int track24Program;
    public void setTrack24Program(int trackProgram) {
        this.track24Program = trackProgram;
        this.store.putInt(trackKey(24,"program"), trackProgram);
    }
    private boolean track24Single;
    public boolean isTrack24Single() {
        return track24Single;
    }
    public void setTrack24Single(boolean single) {
        this.track24Single = single;
        this.store.putBoolean(trackKey(24,"single"), single);
    }
    private boolean track24Mute;
    public boolean isTrack24Muted() {
        return track24Mute;
    }
    public void setTrack24Mute(boolean e) {
        this.track24Mute = e;
        this.store.putBoolean(trackKey(24,"mute"), e);
    }
    private boolean track24Current;
    public boolean isTrack24Current() {
        return track24Current;
    }
    public void setTrack24Current(boolean b) {
        this.track24Current = b;
        this.store.putBoolean(trackKey(24,"current"), b);
    }
    private int track24Volume;
    public int getTrack24Volume() {
        return track24Volume;
    }
    public void setTrack24Volume(int e) {
        this.track24Volume = e;
        this.store.putInt(channelKey(24), e);
    }

    private int track35Program;
    public void setTrack35Program(int trackProgram) {
        this.track35Program = trackProgram;
        this.store.putInt(trackKey(35,"program"), trackProgram);
    }
    private boolean track35Single;
    public boolean isTrack35Single() {
        return track35Single;
    }
    public void setTrack35Single(boolean single) {
        this.track35Single = single;
        this.store.putBoolean(trackKey(35,"single"), single);
    }

    private boolean track35Mute;
    public boolean isTrack35Muted() {
        return track35Mute;
    }
    public void setTrack35Mute(boolean e) {
        this.track35Mute = e;
        this.store.putBoolean(trackKey(35,"mute"), e);
    }
    private boolean track35Current;

    public boolean isTrack35Current() {
        return track35Current;
    }
    public void setTrack35Current(boolean b) {
        this.track35Current = b;
        this.store.putBoolean(trackKey(35,"current"), b);
    }
    private int track35Volume;
    public int getTrack35Volume() {
        return track35Volume;
    }    

	public void setTrack35Volume(int trackVolume) {
		this.track35Volume = trackVolume;
		this.store.putInt(channelKey(35),trackVolume);
	}
	

    /**
     * Global settings and their channelKey numbers: playMode 1, scoreType 2, scoreSize 3,
     * paperColor 4, metronomeByDefault 5, chordNamesOnly 6, chordNotesAsX 7, showNumberedNotation
     * 8, sync 15, panValue 16, offset 17, countdownByDefault 18.
     */
    private int playMode;
	private int scoreType;
	private int scoreSize;
	private int paperColor;
	private boolean metronomeByDefault;
	private boolean sync;
	private int panValue;
	private int offset;
	private boolean chordNamesOnly;
	private boolean chordNotesAsX;
	private boolean showNumberedNotation;
	private boolean countdownByDefault;
	
	public void load(){
		// Without a store, every field keeps its Java default (0 or false), which differs from the
		// defaults below; enabled, for example, stays false instead of true.
		if(this.store!=null){
			// Each default applies only when its key is absent; the four int settings default to
			// 1.
			this.playMode = this.store.getInt(channelKey(1), 1);
			this.scoreType = this.store.getInt(channelKey(2), 1);
			this.scoreSize = this.store.getInt(channelKey(3), 1);
			this.paperColor = this.store.getInt(channelKey(4), 1);

            this.metronomeByDefault = this.store.getBoolean(channelKey(5), false);
			this.countdownByDefault = this.store.getBoolean(channelKey(18), false);
            // enabled, sync, chordNotesAsX and showNumberedNotation default to true; the other
            // flags default to false.
            this.enabled = this.store.getBoolean(channelKey(100), true);
            this.chordNamesOnly = this.store.getBoolean(channelKey(6), false);
			this.chordNotesAsX = this.store.getBoolean(channelKey(7), true);
			this.showNumberedNotation = this.store.getBoolean(channelKey(8), true);

            this.track22Volume = this.store.getInt(channelKey(22), 80);
            this.track22Mute = this.store.getBoolean(trackKey(22,"mute"), false);
            // Track 22 is the only track that defaults to current. Every track volume defaults to
            // 80 and every program to 0, unlike getTrackProgram, which falls back to the source
            // id.
            this.track22Current = this.store.getBoolean(trackKey(22,"current"), true);
            this.track22Single = this.store.getBoolean(trackKey(22, "single"), false);
            this.track22Program = this.store.getInt(trackKey(22,"program"), 0);

            this.track21Volume = this.store.getInt(channelKey(21), 80);
            this.track21Mute = this.store.getBoolean(trackKey(21,"mute"), false);
            this.track21Current = this.store.getBoolean(trackKey(21,"current"), false);
            this.track21Single = this.store.getBoolean(trackKey(21, "single"), false);
            this.track21Program = this.store.getInt(trackKey(21,"program"), 0);

            this.track24Volume = this.store.getInt(channelKey(24), 80);
            this.track24Mute = this.store.getBoolean(trackKey(24,"mute"), false);
            this.track24Current = this.store.getBoolean(trackKey(24,"current"), false);
            this.track24Single = this.store.getBoolean(trackKey(24, "single"), false);
            this.track24Program = this.store.getInt(trackKey(24,"program"), 0);

            this.track23Volume = this.store.getInt(channelKey(23), 80);
            this.track23Mute = this.store.getBoolean(trackKey(23,"mute"), false);
            this.track23Current = this.store.getBoolean(trackKey(23,"current"), false);
            this.track23Single = this.store.getBoolean(trackKey(23, "single"), false);
            this.track23Program = this.store.getInt(trackKey(23,"program"), 0);

            this.track19Volume = this.store.getInt(channelKey(19), 80);
            this.track19Mute = this.store.getBoolean(trackKey(19,"mute"), false);
            this.track19Current = this.store.getBoolean(trackKey(19,"current"), false);
            this.track19Single = this.store.getBoolean(trackKey(19, "single"), false);
            this.track19Program = this.store.getInt(trackKey(19,"program"), 0);

            this.track35Volume = this.store.getInt(channelKey(35), 80);
            this.track35Mute = this.store.getBoolean(trackKey(35,"mute"), false);
            this.track35Current = this.store.getBoolean(trackKey(35,"current"), false);
            this.track35Single = this.store.getBoolean(trackKey(35, "single"), false);
            this.track35Program = this.store.getInt(trackKey(35,"program"), 0);

			this.sync = this.store.getBoolean(channelKey(15), true);
			// Pan defaults to 80, like the track volumes, and the offset defaults to 0.
			this.panValue = this.store.getInt(channelKey(16), 80);
			this.offset = this.store.getInt(channelKey(17), 0);
		}
		
	}

	
	public int getPlayMode() {
		return playMode;
	}
	/**
	 * Practice (0) and challenge (2) wait for the player's input; only 1 (performance) plays
	 * freely.
	 */
	public boolean isPracticeMode(){
		return playMode!=1;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
		// Writes even when the mode is unchanged; only setSetting skips equal values.
		this.store.putInt(channelKey(1), playMode);
	}
	
	public void setPlayModeLocal(int mode){
		// Changes only the cached mode; the stored value stays, so the next load brings the
		// previous mode back.
		this.playMode = mode;
	}
	/**
	 * In practice (0) the player pauses at each chord, so it is shut down, not just stopped.
	 */
	public boolean isPlayerDisabled(){
		return playMode==0;
	}
	public int getScoreType() {
		return scoreType;
	}
	public void setScoreType(int scoreType) {
		this.scoreType = scoreType;
		this.store.putInt(channelKey(2), scoreType);
	}
	public int getScoreSize() {
		return scoreSize;
	}
	public void setScoreSize(int scoreSize) {
		this.scoreSize = scoreSize;
		this.store.putInt(channelKey(3), scoreSize);
	}
	public int getPaperColor() {
		return paperColor;
	}
	public void setPaperColor(int paperColor) {
		this.paperColor = paperColor;
		this.store.putInt(channelKey(4), paperColor);
	}
	public boolean isMetronomeByDefault() {
		return metronomeByDefault;
	}
	public void setMetronomeByDefault(boolean metronomeByDefault) {
		this.metronomeByDefault = metronomeByDefault;
		this.store.putBoolean(channelKey(5), metronomeByDefault);
	}
	public boolean isCountdownByDefault() {
		return countdownByDefault;
	}
	public void setCountdownByDefault(boolean flag) {
		this.countdownByDefault = flag;
		this.store.putBoolean(channelKey(18), flag);
	}
	
	public boolean isSync() {
		return sync;
	}
	public void setSync(boolean sync) {
		this.sync = sync;
		this.store.putBoolean(channelKey(15), sync);
	}


	public int getPanValue() {
		return panValue;
	}

	public void setPanValue(int panValue) {
		this.panValue = panValue;
		this.store.putInt(channelKey(16), panValue);
	}

	


	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
		this.store.putInt(channelKey(17), offset);
	}

	public boolean isChordNamesOnly() {
		return chordNamesOnly;
	}

	public void setChordNamesOnly(boolean chordNamesOnly) {
		this.chordNamesOnly = chordNamesOnly;
		this.store.putBoolean(channelKey(6), chordNamesOnly);
	}

	public boolean isChordNotesAsX() {
		return chordNotesAsX;
	}

	public void setChordNotesAsX(boolean chordNotesAsX) {
		this.chordNotesAsX = chordNotesAsX;
		this.store.putBoolean(channelKey(7), chordNotesAsX);
	}

	public boolean isShowNumberedNotation() {
		return showNumberedNotation;
	}

	public void setShowNumberedNotation(boolean showNumberedNotation) {
		this.showNumberedNotation = showNumberedNotation;
		this.store.putBoolean(channelKey(8), showNumberedNotation);
	}

	public void setPreferences(PreferenceStore preferences) {
		// Replaces the store without reloading; the cached fields keep their values until load
		// runs.
		this.store = preferences;
	}

	public void setOutput(PlaybackController output) {
		this.output = output;
	}


    public void setFlag(int flag, boolean b){
        // Flag numbers match the channelKey numbers of the boolean settings, and numbers with no
        // boolean setting are ignored. Unlike setSetting, this writes even when the value is
        // unchanged.
        if (flag == 5){
            setMetronomeByDefault(b);
        } else if (flag == 15){
            setSync(b);
        } else if (flag == 18){
            setCountdownByDefault(b);
        } else if (flag == 6){
            setChordNamesOnly(b);
        } else if (flag == 100){
            setEnabled(b);
        } else if (flag == 7){
            setChordNotesAsX(b);
        } else if (flag == 8){
            setShowNumberedNotation(b);
        }
    }
    /**
     * A write happens only when the value differs from the cached one, so repeated equal values
     * leave the store untouched; the paper colour cannot be set here.
     */
    public void setSetting(int setting, int value){
        // Other setting numbers, such as 16 (pan), are ignored.
        if (setting == 1 && playMode != value){
            setPlayMode(value);
        } else if (setting == 2 && scoreType != value){
            setScoreType(value);
        } else if (setting == 3 && scoreSize != value){
            setScoreSize(value);
        } else if (setting == 17 && offset != value){
            setOffset(value);
        }
    }


    public boolean hasMuteKey(int source_id) {
        int trackNumber =  source_id/8;
        trackNumber += 19;
        if(source_id<0){
            trackNumber = 35;
        }
        // Checks whether the key exists in the store's storage, so a stored false counts as
        // present; the has* methods tell a saved value apart from the default that the query
        // methods would return.
        return this.store.getStorage().contains(trackKey(trackNumber,"mute"));
    }

    public boolean hasCurrentKey(int source_id) {

        int trackNumber = source_id /8;
        trackNumber += 19;
        if(source_id<0){
            trackNumber = 35;
        }
        return this.store.getStorage().contains(trackKey(trackNumber,"current"));
    }

    public int getTrackVolume(int source_id) {
        int trackNumber = source_id /8;
        trackNumber += 19;
        if(source_id<0){
            trackNumber = 35;
        }
        // Reads the mapped track's channelKey with a default of 80: id -1 reads "ACC35" and id 3
        // reads "ACC19".
        return this.store.getInt(channelKey(trackNumber),80);
    }

    public boolean hasSingleKey(int source_id) {
        int trackNumber = source_id/8;
        trackNumber += 19;
        if(source_id<0){
            trackNumber = 35;
        }
        return this.store.getStorage().contains(trackKey(trackNumber,"single"));
    }
    public boolean hasProgramKey(int source_id) {
        int trackNumber = source_id/8;
        trackNumber += 19;
        if(source_id<0){
            trackNumber = 35;
        }
        return this.store.getStorage().contains(trackKey(trackNumber,"program"));
    }

    public boolean hasChannelKey(int source_id) {
        int trackNumber = source_id/8;
        trackNumber += 19;
        if(source_id<0){
            trackNumber = 35;
        }
        // For a mapped track the channelKey is the volume key, so this reports whether a volume
        // has been saved for that track.
        return this.store.getStorage().contains(channelKey(trackNumber));

    }

    public void setProgramAt(int program, int trackProgram) {
        // As in the getters, negative ids are mapped to 35.
        int trackNumber = (program/8);
        trackNumber += 19;
        if(program<0){
            trackNumber = 35;
        }
        // A mapped track outside the six handled by setTrackProgram, such as 20 from id 10, stores
        // nothing.
        setTrackProgram(trackNumber, trackProgram);
    }

    public void setVolumeAt(int program, int volume) {
        int trackNumber = program/8;
       trackNumber += 19;
        if(program<0){
            trackNumber = 35;
        }
        // Goes through setTrackVolumeInt, so the value is taken as a percentage and 16 is never
        // treated as pan here.
        setTrackVolumeInt(trackNumber, volume);
    }

    public void setMuteAt(int program, boolean ismute) {
        int trackNumber = program /8;
        trackNumber += 19;
        if(program<0){
            trackNumber = 35;
        }
        setTrackMute(trackNumber, ismute);
    }

    public void setCurrentAt(int program, boolean current) {
        int trackNumber = program /8;
        trackNumber += 19;
        if(program<0){
            trackNumber = 35;
        }
        // Through setCurrent, marking a track current also clears the other five.
        setCurrent(trackNumber, current);
    }

    public void setSingleAt(int program, boolean single) {
        int trackNumber = program /8;
        trackNumber += 19;
        if(program<0){
            trackNumber = 35;
        }
        setTrackSingle(trackNumber, single);
    }
}
