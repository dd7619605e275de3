package com.github.garterix.vivace.musicxml.layout;

import com.github.garterix.vivace.musicxml.model.Part;

/**
 * Pairs a part with the game layout it is drawn in; each setter stores the given reference.
 */
public class GameMusicInfoConfig {

    private GameLayout staff;
    private Part attributes;

    public Part getAttributes() {
        return attributes;
    }

    public void setAttributes(Part attributes) {
        this.attributes = attributes;
    }

    public void setStaff(GameLayout staff) {
        this.staff = staff;
    }

    public GameLayout getStaff() {
        return staff;
    }
}
