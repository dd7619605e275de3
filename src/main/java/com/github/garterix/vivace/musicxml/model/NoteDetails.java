/*
 * Plain holder for channel and instrument settings: volume, name, channel id, program, label and
 * solo, mute and current flags. Every setter stores its value unchanged with no range checks. The
 * only logic is isSameFamily, which compares programs in groups of eight.
 */
package com.github.garterix.vivace.musicxml.model;

public class NoteDetails {

    private boolean current;

    private float volume;

    private String name;

    private int channelId;

    private boolean solo;

    private boolean muted;

    private String instrumentLabel;

    /**
     * Also used by isSameFamily, where only program divided by eight matters.
     */
    private int program;

    public int getProgram() {
        return program;
    }

    /**
     * Any float is accepted, including negative values.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setProgram(int program) {
        this.program = program;
    }

    public void setInstrumentLabel(String instrumentLabel) {
        this.instrumentLabel = instrumentLabel;
    }

    public void setSolo(boolean solo) {
        this.solo = solo;
    }

    public String getInstrumentLabel() {
        return instrumentLabel;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    // Programs are grouped into families of eight.
    public boolean isSameFamily(int otherProgram) {
        // Integer division maps programs to family numbers, so 8 and 15 both fall in family 1 while
        // 7 is in family 0; negative values round toward zero, so -7 and 7 share family 0.
        return (otherProgram / 8) == (program / 8);
    }

    public String getName() {
        return name;
    }

    public boolean isSolo() {
        return solo;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isCurrent() {
        return current;
    }

    public float getVolume() {
        return volume;
    }
}
